/*
 * Named fade speed options for popups, carrying no values.
 */
package movi.componentes.classes;

public enum PopupFadeSpeed {
    Fade0,
    Fade100,
    Fade200
}
