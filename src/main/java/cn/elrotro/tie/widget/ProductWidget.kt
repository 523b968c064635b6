/*
 * Renders a Glance widget for one ProductKind by reading the runtime snapshot, background path and
 * pending completed uuids from shared preferences, then handing them to ProductContent along with
 * the data loaded by WidgetDatabaseReader.
 */
package cn.elrotro.tie.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent

class ProductWidget(private val kind: ProductKind) : GlanceAppWidget() {

    /**
     * Each kind supplies its own responsive size set.
     */
    override val sizeMode = SizeMode.Responsive(kind.sizesFor())

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val prefs = context.getSharedPreferences("tie_widget", Context.MODE_PRIVATE)
        // 读取运行时快照，再交给数据库读取器。
        val runtime = parseSnapshot(prefs.getString("runtime_json", null))
        val data = WidgetDatabaseReader.read(context, runtime)
        val imagePath = prefs.getString("background_path", "").orEmpty()
        // 已点完成、仍待处理的待办 ID。
        val pending = prefs.getStringSet("pending_completed_v1", emptySet()).orEmpty()
        provideContent {
            ProductContent(context, kind, data, imagePath, pending)
        }
    }
}
