/*
 * Value pairing a calendar day with an optional amount. equals and hashCode both use day and
 * amount, so equal instances give equal hash codes.
 */
package app.ledger.task;

import java.time.LocalDate;

import app.util.Intrinsics;

public final class DailyExpense {
    public final LocalDate day;
    /**
     * Boxed so that a day can carry no amount: equals treats null as a comparable value, and
     * hashCode adds 0 for it.
     */
    public final Long amount;

    public DailyExpense(LocalDate localDate, Long amount) {
        this.day = localDate;
        this.amount = amount;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DailyExpense)) return false;
        DailyExpense mydailyExpense = (DailyExpense) other;
        if (!Intrinsics.areEqual(this.day, mydailyExpense.day) || !Intrinsics.areEqual(this.amount, mydailyExpense.amount)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Result is the day hash times 31 plus the amount hash, or plus 0 when amount is null.
        int hash = this.day.hashCode() * 31;
        if (this.amount != null) {
            hash += this.amount.hashCode();
        } else {
            hash += 0;
        }
        return hash;
    }

    @Override
    public final String toString() {
        return "DailyExpense(day=" + this.day + ", amount=" + this.amount + ")";
    }
}
