/*
 * Three theme mode constants; ordinal() follows the order LIGHT, DARK, AUTO.
 */
package app.data;

public enum ThemeMode {
    LIGHT,
    DARK,
    AUTO
}
