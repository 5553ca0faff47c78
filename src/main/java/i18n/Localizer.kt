package i18n

/** The app's texts are in English; a key is its own text. */
object Localizer {
    fun localize(key: String): String = key
}
