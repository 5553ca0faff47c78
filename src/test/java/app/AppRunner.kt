/*
 * Drives the app in a Robolectric test from system properties and prints what it ends up showing.
 * run copies a kept data folder in, writes settings, sets the dev flag, builds the intent, starts
 * MainActivity, applies the named calls, prints, and copies the data back out. start and call each
 * end with settle, which drains the main and worker loopers and advances the clock for delayed
 * work.
 */
package app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import controls.Label
import core.AppContext
import core.DevFlags
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import rs.lib.mp.gl.display.DisplayContainer
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.model.YoModel

/**
 * Starts the app under Robolectric with an intent from system properties and prints what it shows:
 * -Daction -Ddata -Dcategories=a,b -Dextras=k=v,flag=true -Dsettings=k=v -DdevTest=true
 * -DdataDir=folder keeps the app's data from run to run;
 * -Dcalls=runTest,showGuide,... (TestController methods; "press", "answer" and "back" drive the tutorial).
 */
@RunWith(RobolectricTestRunner::class)
class AppRunner {
    @Test
    fun run() {
        val p = System.getProperties()
        // The kept folder is copied in only when it exists; otherwise the run starts from the
        // app's own data and still writes that data back at the end.
        val kept = p.getProperty("dataDir")?.let { File(it) }
        val dataDir = RuntimeEnvironment.getApplication().filesDir.parentFile
        kept?.takeIf { it.exists() }?.copyRecursively(dataDir, overwrite = true)
        val settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
        pairs(p.getProperty("settings")).forEach { (k, v) -> settings.putString(k, v) }
        settings.commit()
        DevFlags.testEnabled = p.getProperty("devTest") == "true"
        val intent = Intent(p.getProperty("action") ?: Intent.ACTION_MAIN)
        p.getProperty("data")?.let { intent.data = Uri.parse(it) }
        p.getProperty("categories")?.split(",")?.forEach { intent.addCategory(it) }
        // Only the exact texts true and false become boolean extras; every other value, numbers
        // included, is put as a string.
        pairs(p.getProperty("extras")).forEach { (k, v) ->
            if (v == "true" || v == "false") intent.putExtra(k, v.toBoolean()) else intent.putExtra(k, v)
        }
        val app = start(intent)
        p.getProperty("calls")?.split(",")?.forEach { call(app.get(), it) }
        print(app.get())
        kept?.let { dataDir.copyRecursively(it, overwrite = true) }
    }

    /**
     * Splits "k=v,flag=true" at commas, then each entry at its first "="; an entry without "="
     * gets its whole text as both key and value, and null gives no pairs.
     */
    private fun pairs(text: String?) = text?.split(",")?.map { it.substringBefore("=") to it.substringAfter("=") } ?: emptyList()

    companion object {
        fun start(intent: Intent): ActivityController<MainActivity> {
            val app = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
            settle()
            return app
        }

        /** Runs what the main and worker threads have, and the guide's delay. */
        fun settle() {
            val main = shadowOf(Looper.getMainLooper())
            // Alternating twenty times lets blocks that each thread posts to the other run in
            // turn, as when a task's doRun on the worker posts done to the main thread.
            repeat(20) {
                main.idle()
                shadowOf(AppContext.getWorkerThread().looper).idle()
            }
            // Advancing the main clock by five seconds runs delayed posts such as the guide's; the
            // idle after it runs what those posts queued.
            main.idleFor(Duration.ofSeconds(5))
            main.idle()
        }

        fun call(activity: MainActivity, name: String) {
            val fragment = activity.mainFragment
            val tutorial = fragment.getMainController().getGuideController().tutorial
            // press sets the action button pressed and then released; answer clicks the latest
            // dialog's positive button (-1); any other name is invoked by reflection as a
            // no-argument public method of the test controller.
            when (name) {
                "press" -> tutorialButton(activity)?.let { it.setPressed(true); it.setPressed(false) }
                "answer" -> ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick()
                "back" -> tutorial?.goBack()
                else -> fragment.testController.javaClass.getMethod(name).invoke(fragment.testController)
            }
            settle()
        }

        fun tutorialButton(activity: MainActivity): controls.Button? = find(root(activity), "action-button") as controls.Button?

        fun root(activity: MainActivity) = activity.mainFragment.getMainController().window.getScreen().getLayout().view

        // Depth-first search that returns the first object with the name, checking each container
        // before its children.
        fun find(o: DisplayObject, name: String): DisplayObject? =
            if (o.name == name) o else (o as? DisplayContainer)?.children?.firstNotNullOfOrNull { find(it, name) }

        // One line per object: class name, then its name and a label's text in quotes, with
        // children indented two more spaces per level.
        fun tree(o: DisplayObject, indent: String = ""): String {
            val text = (o as? Label)?.let { " \"" + it.getText() + "\"" } ?: ""
            val line = indent + o.javaClass.simpleName + (o.name?.let { " $it" } ?: "") + text + "\n"
            return line + ((o as? DisplayContainer)?.children?.joinToString("") { tree(it, "$indent  ") } ?: "")
        }

        fun print(activity: MainActivity) {
            val fragment = activity.mainFragment
            println("== screen\n" + (fragment.view as TextView).text)
            println("showcase: " + YoModel.showcaseRepository.showcaseModel.groups.map { it.groupId.toString() + " " + it.serverModel.name })
            println("window mode: " + fragment.getMainController().window.mode)
            println("== display tree\n" + tree(root(activity)))
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let {
                println("== dialog: " + shadowOf(it).message)
            }
            println("== toasts: " + ShadowToast.shownToastCount() + ", latest: " + ShadowToast.getTextOfLatestToast())
            println("== started intents")
            val shadowApp = shadowOf(RuntimeEnvironment.getApplication())
            // nextStartedActivity consumes each recorded intent, so the loop ends once all of them
            // have been printed.
            while (true) {
                val started = shadowApp.nextStartedActivity ?: break
                println("${started.action ?: started.component?.className} ${started.dataString ?: ""} " +
                    (started.extras?.let { b -> b.keySet().associateWith { b.get(it) } } ?: ""))
                // An organizer intent is also started as an activity, and the first child of its
                // content view, cast to TextView, has its text printed.
                if (started.component?.className == LandscapeOrganizerActivity::class.java.name) {
                    val organizer = Robolectric.buildActivity(LandscapeOrganizerActivity::class.java, started).setup().get()
                    println("  shows: " + (organizer.findViewById<android.view.View>(android.R.id.content) as android.view.ViewGroup)
                        .getChildAt(0).let { (it as TextView).text })
                }
            }
            println("== log")
            ShadowLog.getLogs().forEach { println(it.tag + ": " + it.msg) }
        }
    }
}
