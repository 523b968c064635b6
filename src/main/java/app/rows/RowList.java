package app.rows;

import java.util.ArrayList;
import java.util.Map;

/** Rows of a knot.db query in cursor order, each a map of column name to value. */
public final class RowList extends ArrayList<Map<String, Object>> {
}
