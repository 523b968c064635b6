package app.feedback

import org.json.JSONObject

/** One feedback post as the feedback API sends it; the views read some fields under other names. */
data class FeedbackItem(
    @JvmField val id: Int,
    @JvmField val title: String,
    @JvmField val content: String,
    @JvmField val category: String,
    @JvmField val status: String,
    @JvmField val voteCount: Int,
    @JvmField val supported: Boolean,
    @JvmField val isMine: Boolean,
    @JvmField val author: String,
    @JvmField val reviewNote: String,
    @JvmField val createTime: Long,
    @JvmField val updateTime: Long,
    @JvmField val publishedTime: Long?,
    @JvmField val mergedIntoId: Int?,
) {
    val supportCount get() = voteCount
    val reply get() = reviewNote
    val createdAt get() = createTime
    val submittedAt get() = createTime
    val updatedAt get() = publishedTime

    companion object {
        /** The post with the vote count and this user's support as the server (or a tap) set them. */
        @JvmStatic
        fun withVote(item: FeedbackItem, voteCount: Int, supported: Boolean) = item.copy(voteCount = voteCount, supported = supported)

        @JvmStatic
        fun fromJson(json: JSONObject) = FeedbackItem(
            json.getInt("id"), json.getString("title"), json.getString("content"), json.getString("category"),
            json.getString("status"), json.getInt("vote_count"), json.getBoolean("supported"), json.getBoolean("is_mine"),
            json.getString("author"), json.getString("review_note"), json.getLong("create_time"), json.getLong("update_time"),
            if (json.isNull("published_time")) null else json.getLong("published_time"),
            if (json.isNull("merged_into_id")) null else json.getInt("merged_into_id"),
        )
    }
}
