/*
 * Immutable bundle of seven values: a list of books, one book object, a people list, a totals
 * object, a page object, a days list and a Cover. Equality, hashing and toString cover all seven.
 */
package app.ledger.task;

import java.util.ArrayList;

import org.json.JSONObject;

public final class Snapshot {
    public final JSONObject book;
    public final ArrayList books;
    public final ArrayList people;
    public final JSONObject totals;
    public final JSONObject page;
    public final ArrayList days;
    public final Cover cover;

    /**
     * Arguments come in a different order from the field declarations: the books list first, then
     * the single book. Each must be non-null, because equals and hashCode call methods on every
     * field.
     */
    public Snapshot(ArrayList arrayList1, JSONObject jSONObject1, ArrayList arrayList2, JSONObject jSONObject2, JSONObject jSONObject3, ArrayList arrayList3, Cover cover) {
        this.books = arrayList1;
        this.book = jSONObject1;
        this.people = arrayList2;
        this.totals = jSONObject2;
        this.page = jSONObject3;
        this.days = arrayList3;
        this.cover = cover;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof Snapshot)) return false;
            Snapshot snapshot = (Snapshot) obj;
            // The three JSONObject fields use org.json's inherited Object.equals, so they match
            // only when they are the same instance. Two snapshots built from separately parsed but
            // identical JSON are not equal.
            if (!this.books.equals(snapshot.books) || !this.book.equals(snapshot.book) || !this.people.equals(snapshot.people) || !this.totals.equals(snapshot.totals) || !this.page.equals(snapshot.page) || !this.days.equals(snapshot.days) || !this.cover.equals(snapshot.cover)) return false;
            return true;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier chain over books, book, people, totals, page, days and cover, in
        // that order.
        int result = this.books.hashCode();
        int book_HashCode2 = (result * 31) + this.book.hashCode();
        int people_HashCode3 = (book_HashCode2 * 31) + this.people.hashCode();
        return (((((((((people_HashCode3 * 31) + this.totals.hashCode()) * 31) + this.page.hashCode()) * 31) + this.days.hashCode()) * 31) + this.cover.hashCode()));
    }

    @Override
    public final String toString() {
        return "Snapshot(books=" + this.books + ", book=" + this.book + ", people=" + this.people + ", totals=" + this.totals + ", page=" + this.page + ", days=" + this.days + ", cover=" + this.cover + ")";
    }
}
