/*
 * Filters an app list as the user types and refills an ArrayAdapter with the matching labels. Each
 * text change stores the matching AppInfo list in holder.value, then rebuilds the adapter from
 * that same list, so adapter position i matches entry i of holder.value. Only onTextChanged does
 * work; the other two callbacks are empty.
 */
package app.bridera;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import adb.AppInfo;
import app.collect.CollectionUtils;
import app.text.StringSplitter;
import app.util.DateHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SearchTextWatcher implements TextWatcher {
   /**
    * Its value is replaced by a new list on every text change.
    */
   public final DateHolder holder;
   /**
    * The full, unfiltered source list; nothing here changes it.
    */
   public final List items;
   public final ArrayAdapter adapter;

   public SearchTextWatcher(DateHolder holder, List items, ArrayAdapter adapter) {
      this.holder = holder;
      this.items = items;
      this.adapter = adapter;
   }

   @Override
   public void afterTextChanged(Editable s) {
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Leading and trailing spaces are trimmed, so a query of only spaces matches every app.
      String query = StringSplitter.trim(String.valueOf(s)).toString();
      // Keeps apps whose label or package name contains the query, ignoring case.
      ArrayList result = new ArrayList();
      Iterator iterator = this.items.iterator();

      while (iterator.hasNext()) {
         Object element = iterator.next();
         AppInfo app = (AppInfo) element;
         // An empty query keeps every item in its original order. Example: the query "cam" keeps
         // an app labelled "Camera" and one whose package ends in ".camera", but drops one that
         // matches neither.
         if (query.length() == 0 || StringSplitter.contains(app.label, query, true) || StringSplitter.contains(app.packageName, query, true)) {
            result.add(element);
         }
      }

      this.holder.value = result;
      ArrayAdapter adapter = this.adapter;
      // The adapter is cleared before adding, so old and new labels are never mixed.
      adapter.clear();
      Iterable filtered = (Iterable) this.holder.value;
      // Initial capacity is taken from the filtered list's size.
      ArrayList labels = new ArrayList(CollectionUtils.collectionSizeOrDefault(filtered));

      for (AppInfo item : (Iterable<AppInfo>) filtered) {
         labels.add(item.label);
      }

      adapter.addAll(labels);
      adapter.notifyDataSetChanged();
   }
}
