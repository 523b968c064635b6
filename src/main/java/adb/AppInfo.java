/*
 * Immutable value holding a package name, a label and an optional category, with equality, hash
 * and text form over all three fields.
 */
package adb;

import app.hash.CommonUtils;
import app.util.Intrinsics;

public final class AppInfo {
    public final String packageName;
    public final String label;
    public final Integer category;

    public AppInfo(String str, String str2, Integer num) {
        Intrinsics.checkNotNullParameter("packageName", str);
        Intrinsics.checkNotNullParameter("label", str2);
        this.packageName = str;
        this.label = str2;
        this.category = num;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppInfo)) {
            return false;
        }
        AppInfo appInfo = (AppInfo) obj;
        return Intrinsics.areEqual(this.packageName, appInfo.packageName) && Intrinsics.areEqual(this.label, appInfo.label) && Intrinsics.areEqual(this.category, appInfo.category);
    }

    @Override
    public final int hashCode() {
        // A null category adds 0. An app with a null category and one whose category hashes to 0
        // therefore share a hash, but equals still tells them apart.
        return (this.category == null ? 0 : this.category.hashCode()) + CommonUtils.mixStringHash(this.label, this.packageName.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        String str = this.packageName;
        String str2 = this.label;
        Integer num = this.category;
        StringBuilder newStringBuilderOf5 = CommonUtils.newStringBuilderOf5("App(packageName=", str, ", label=", str2, ", category=");
        // A null category is appended as the text null.
        newStringBuilderOf5.append(num);
        newStringBuilderOf5.append(")");
        return newStringBuilderOf5.toString();
    }
}
