package movi.componentes.gallery;

/**
 * One photo of a FotosCarousel: its URL, its place in the list, the caption shown under it and the
 * kind of photo ("E" for stock photos).
 */
public class FotoCarouselItem {
    public String Url;
    public int Position;
    public String Caption;
    public String Tipo;
}
