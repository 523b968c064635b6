/*
 * Layout node for an image, holding a modifier, an image provider and a content scale code.
 */
package ui.modifier;

import app.internal.CompatHelper;

public final class EmittableImage implements LayoutNode {
    public Modifier modifier;
    public ImageProvider image;
    public int contentScale;

    public EmittableImage() {
        Modifier modifier = EmptyModifier.EMPTY;
        this.modifier = modifier;
        // A new node starts with the empty modifier and scale code 1; image stays null until it is
        // set.
        this.contentScale = 1;
    }

    @Override
    public final Modifier getModifier() {
        return this.modifier;
    }

    @Override
    public final void setModifier(Modifier modifier) {
        this.modifier = modifier;
    }

    @Override
    public final LayoutNode copy() {
        EmittableImage emittableImage = new EmittableImage();
        emittableImage.setModifier(this.modifier);
        // The copy shares the same provider and modifier references as this node.
        emittableImage.image = this.image;
        emittableImage.contentScale = this.contentScale;
        return emittableImage;
    }

    @Override
    public final String toString() {
        return "EmittableImage(modifier=" + this.modifier + ", provider=" + this.image + ", colorFilterParams=null, contentScale=" + CompatHelper.contentScaleToString(this.contentScale) + ')';
    }
}
