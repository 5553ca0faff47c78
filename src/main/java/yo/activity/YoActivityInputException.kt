package yo.activity

/** The app was handed an input (intent) that it can't open. */
class YoActivityInputException(message: String) : Exception(message)
