package app.color;

/** Something that gives a colour, such as a fixed one. */
public interface ColorProvider {
}
