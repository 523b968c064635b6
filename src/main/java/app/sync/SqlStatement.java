/*
 * Immutable value pairing a SQL string with its argument list, with equality, hashing and text
 * built from both fields. The one-argument constructor delegates with EmptyList.INSTANCE, so
 * callers with no bind arguments still get a non-null args list.
 */
package app.sync;

import app.collect.EmptyList;

import java.util.List;

import app.util.Intrinsics;

public final class SqlStatement {
    public final String sql;
    public final List args;

    public SqlStatement(String sql) {
        this(sql, EmptyList.INSTANCE);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SqlStatement)) {
            return false;
        }
        SqlStatement sqlStatement = (SqlStatement) obj;
        return Intrinsics.areEqual(this.sql, sqlStatement.sql) && Intrinsics.areEqual(this.args, sqlStatement.args);
    }

    @Override
    public final int hashCode() {
        // The hash is sql.hashCode()*31 + args.hashCode(); args is dereferenced here although the
        // full constructor checks only sql.
        return this.args.hashCode() + (this.sql.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "SqlStatement(sql=" + this.sql + ", args=" + this.args + ")";
    }

    public SqlStatement(String sql, List args) {
        Intrinsics.checkNotNullParameter("sql", sql);
        this.sql = sql;
        this.args = args;
    }
}
