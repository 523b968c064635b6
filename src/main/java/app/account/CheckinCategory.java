/*
 * Value object for one check-in category, made of an id, a display name, an optional emoji and a
 * color. Two categories are equal only when all four fields match. The hash combines all four in a
 * fixed order.
 */
package app.account;

import app.hash.CommonUtils;

public final class CheckinCategory {

    public final String id;

    public final String name;

    public final String emoji;

    public final String color;

    /**
     * id, name and color are each handed to P2.i_2.f with their field names before they are
     * stored; emoji is stored without that step.
     */
    public CheckinCategory(String id, String name, String emoji, String color) {
        P2.i_2.f("id", id);
        P2.i_2.f("name", name);
        P2.i_2.f("color", color);
        this.id = id;
        this.name = name;
        this.emoji = emoji;
        this.color = color;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CheckinCategory)) {
            return false;
        }
        CheckinCategory checkinCategory = (CheckinCategory) obj;
        return P2.i_2.b(this.id, checkinCategory.id) && P2.i_2.b(this.name, checkinCategory.name) && P2.i_2.b(this.emoji, checkinCategory.emoji) && P2.i_2.b(this.color, checkinCategory.color);
    }

    public final int hashCode() {
        // The id, name and emoji are chained by weighting with 31, and the color's hash is added
        // last without weighting.
        return this.color.hashCode() + CommonUtils.mixStringHash(this.emoji, CommonUtils.mixStringHash(this.name, this.id.hashCode() * 31, 31), 31);
    }

    public final String toString() {
        StringBuilder builder = CommonUtils.startToString("CheckinCategory(id=", this.id, ", name=", this.name, ", emoji=");
        builder.append(this.emoji);
        builder.append(", color=");
        builder.append(this.color);
        builder.append(")");
        return builder.toString();
    }
}
