package persona

/** Display names of the companion personas, by role without its "male-"/"female-" prefix. */
val personaLabels: Map<String, String> = mapOf(
    "study" to "学子",
    "fitness" to "健身达人",
    "swimming" to "泳将",
    "cycling" to "骑行者",
)
