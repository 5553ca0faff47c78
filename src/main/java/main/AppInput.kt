package main

/** What the app was asked to show at its start. */
open class AppInput {
    var locationId: String? = null
    var date: Long? = null
    var time: Long? = null
    var live = false
    var isDefaultLaunch = false
    private var landscapeId: String? = null

    fun getLandscapeId(): String? = landscapeId

    fun setLandscapeId(value: String?) {
        landscapeId = value
    }
}
