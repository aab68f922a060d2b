package unnamed

object TextHelper {
    fun startBuilder(text: String) = StringBuilder(text)

    fun createLabel(text: String) = text

    fun formatFrequency(label: String, frequency: Int, unit: String) = "$label$frequency$unit"
}
