package ui.modifier;

/** Where an image comes from: a drawable resource or a bitmap. */
public interface ImageProvider {
}
