/*
 * Immutable title and URL pair with value equality; two documents are equal when both fields
 * match.
 */
package app.account;

import app.util.Intrinsics;

public final class LegalDocument {
	public final String title;
	public final String url;

	public LegalDocument(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public final boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof LegalDocument)) {
			return false;
		}
		LegalDocument document = (LegalDocument) object;
		return Intrinsics.objectsEqual(this.title, document.title)
				&& Intrinsics.objectsEqual(this.url, document.url);
	}

	public final int hashCode() {
		// Calls hashCode on both fields, so it requires a non-null title and url. The result is
		// title hash * 31 + url hash.
		return this.url.hashCode() + this.title.hashCode() * 31;
	}

	public final String toString() {
		return "LegalDocument(title=" + this.title + ", url=" + this.url + ")";
	}
}
