package movi.componentes.classes;

/**
 * Status bar colour of a screen: BlackTitle gives dark icons, WhiteTitle light icons, DefaultTheme
 * follows the night mode and Unchanged leaves the bar as it is.
 */
public enum StatusBarColorStack {
    DefaultTheme,
    WhiteTitle,
    BlackTitle,
    Unchanged
}
