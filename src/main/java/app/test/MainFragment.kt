/*
 * Main screen fragment: onCreate builds the MainController, applies the launch intent through the
 * parser and then creates the test controller, and the view shows what was parsed. A parse error
 * is logged and shown as a toast but does not stop the start. The location then falls back to
 * home, and a landscape is opened only when one was given. applyInput runs in onCreate, before
 * onCreateView reads the parsed values, and the controller is disposed in onDestroy.
 */
package app.test

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import core.Logger
import guide.GuideScript
import main.MainController
import yo.activity.YoActivityInputException
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId

/** The app's main screen: opens what the launch intent asks for, and shows it. */
class MainFragment : Fragment() {
    /**
     * Null before onCreate; getMainController throws until then.
     */
    private var mainController: MainController? = null
    lateinit var testController: TestController
        private set
    val input = IntentLandscapeParser()

    fun requireContext(): Context = checkNotNull(context) { "Fragment is not attached" }

    fun requireActivity(): Activity = checkNotNull(activity) { "Fragment is not attached" }

    fun getMainController(): MainController = checkNotNull(mainController)

    /**
     * Makes a new opener on each call, bound to the current activity.
     */
    fun getLinkOpener(): LinkOpener = LinkOpener(requireActivity())

    fun closeOverlays() {
        getMainController().window.getPrompt().close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val controller = MainController(requireActivity())
        mainController = controller
        applyInput(controller)
        testController = TestController(this)
    }

    private fun applyInput(controller: MainController) {
        try {
            // The error is reported and not rethrown; whatever the input holds afterwards is still
            // used below.
            input.parseIntent(requireActivity().intent)
        } catch (e: YoActivityInputException) {
            Logger.info("MainFragment", "input: ${e.message}")
            Toast.makeText(requireActivity(), e.message, Toast.LENGTH_LONG).show()
        }
        val locationManager = YoModel.locationManager
        // With no location in the intent, home is selected.
        locationManager.selectedId = input.locationId ?: LocationId.HOME
        input.getLandscapeId()?.let {
            // The landscape is both opened and stored for the location chosen just above.
            controller.getLandscapeController().open(it)
            YoModel.landscapeManager.setLandscapeIdForLocationId(locationManager.selectedId, it)
        }
        Logger.info("MainFragment", "selected location ${locationManager.selectedId}, landscape ${input.getLandscapeId()}")
        if (input.isDefaultLaunch) {
            val guideController = controller.getGuideController()
            guideController.start(GuideScript(guideController))
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = TextView(requireActivity())
        // A missing date or time is printed as null.
        view.text = "location: ${YoModel.locationManager.resolveSelectedId()}\n" +
            "landscape: ${input.getLandscapeId() ?: "default"}\n" +
            "date: ${input.date}, time: ${input.time}, live: ${input.live}"
        return view
    }

    override fun onStart() {
        super.onStart()
        testController.onStart()
    }

    override fun onDestroy() {
        // The safe call skips disposal when onCreate never assigned a controller.
        mainController?.dispose()
        super.onDestroy()
    }
}
