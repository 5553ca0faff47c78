/*
 * Runs a tutorial as an ordered array of steps, with navigation checked to run on the main thread.
 * Every change to window controls is posted to the window thread and is skipped once the
 * controller is disposed. start builds the pages, installs the action button and layouts, then
 * goNext opens page 0. setPageIndex swaps the active step, and setCurrentPage rewires the step's
 * change event so that a finished step advances the tutorial. Past the last page, goNext calls
 * finish, which puts back the saved layout and regular mode.
 */
package ui.tutorial

import arrangement.Layout
import controls.Button
import core.AppContext
import i18n.Localizer
import layout.Panel
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import screen.ScreenLayout
import window.AppWindow

class TutorialController(val win: AppWindow) {
    /**
     * Created and set up once, on first access.
     */
    private val actionButton by lazy { Button().also { it.name = "action-button"; it.setup() } }
    val messageLabel by lazy { Button().also { it.name = "message-label"; it.setup() } }
    private val dummyStep by lazy { DummyStep() }
    private val layeredContainer by lazy { TutorialLayeredContainer() }
    private val pageLayout by lazy { PageLayout() }
    private val titleLayout by lazy { TitleLayout() }
    val isRunning: Boolean
        get() = running

    val isDisposed
        get() = disposed

    private lateinit var hContainer: Panel


    private var currentPage: TutorialStep? = null

    private var disposed = false

    private var running = false

    /**
     * Saved by start's posted block so that finish's posted block can put the controls root's
     * layout back.
     */
    private lateinit var oldBottomContainerLayout: Layout
    val onPageChange = Signal<Any>()
    /**
     * A value of -1 means no page is shown.
     */
    private var pageIndex = -1


    private var pages: Array<TutorialStep> = arrayOf()


    val screenLayout: ScreenLayout
        get() = win.getScreen().getLayout()

    val currentPageTitle: String?
        get() {
            val page = this.currentPage
            return if (page is TutorialPage) {
                page.title
            } else null
        }


    private val screenThread
        get() = win.getThread()


    private val hasNextPage: Boolean
        get() {
            AppContext.getMainThread().assertThread()
            // With two pages, index 0 gives true, while index 1 or -1 gives false.
            return !(pageIndex == -1 || pageIndex >= pages.size - 1)
        }

    private fun onAfterScreenLayout(event: Event) {
        val page = currentPage
        if (page is TutorialPage) {
            // After each screen layout, the current titled page's hide runs on the window thread.
            screenThread.post {
                if (isDisposed) return@post
                page.hide()
            }
        }
    }


    private fun updateNavButton() {
        AppContext.getMainThread().assertThread()
        // The text is worked out on the main thread and only set on the window thread.
        val name = Localizer.localize(if (hasNextPage) "Next" else "Finish")
        screenThread.post {
            if (isDisposed) return@post
            val tf = actionButton.getLabel()
            tf.setText(name)
            actionButton.invalidate()
        }
    }

    /**
     * Shows the tutorial's controls on the window thread, mirroring [finish], and opens page 0.
     */
    fun start() {
        AppContext.getMainThread().assertThread()
        if (running) {
            throw Error("Already running")
        }
        running = true
        // Rebuilt on each start: a new first page, with the same lazily created dummy step.
        pages = arrayOf(IntroPage(), dummyStep)
        // The controls are installed on the window thread; goNext below is called on the main
        // thread without waiting for this block.
        screenThread.post {
            if (isDisposed) return@post
            val screenControlsRoot = screenLayout.getControlsRoot()
            oldBottomContainerLayout = screenControlsRoot.getLayout()
            hContainer = Panel()
            hContainer.setLayout(titleLayout)
            layeredContainer.front.addChild(actionButton)
            hContainer.addChild(layeredContainer)

            screenControlsRoot.addChild(messageLabel)
            screenControlsRoot.addChild(hContainer)
            screenControlsRoot.setLayout(pageLayout)
            screenLayout.getOnAfterLayout().add(this::onAfterScreenLayout)
            actionButton.onAction.add(this::onNextButtonAction)
            win.setMode(AppWindow.Mode.TUTORIAL)
        }
        goNext()
    }

    fun dispose() {
        // Setting the flag first makes every posted window-thread block return early, including
        // the one finish posts.
        disposed = true
        AppContext.getMainThread().assertThread()
        finish()
    }

    fun finish() {
        AppContext.getMainThread().assertThread()
        // goBack at index 0 also reaches here, so a second finish throws.
        if (!running) {
            throw Error("Already running")
        }
        running = false

        // Moving to -1 deactivates the active page and clears the current page.
        setPageIndex(-1)
        screenThread.post {
            if (isDisposed) return@post
            val screenControlsRoot = screenLayout.getControlsRoot()
            screenLayout.getOnAfterLayout().remove(this::onAfterScreenLayout)
            actionButton.onAction.remove(this::onNextButtonAction)


            screenControlsRoot.removeChild(hContainer)
            screenControlsRoot.removeChild(messageLabel)


            screenControlsRoot.setLayout(oldBottomContainerLayout)
            win.setMode(AppWindow.Mode.REGULAR)
        }
    }

    fun goBack(): Boolean {
        AppContext.getMainThread().assertThread()
        if (!running) {
            return false
        }
        val index = pageIndex
        when {
            // From index 1 this goes to page 0; from index 0 or -1 it ends the tutorial.
            index > 0 -> setPageIndex(index - 1)
            else -> finish()
        }
        return true
    }


    fun goNext() {
        AppContext.getMainThread().assertThread()

        val index = pageIndex
        // With two pages, -1 goes to 0 and 0 goes to 1, and at 1 the tutorial finishes.
        if (index < pages.size - 1) {
            setPageIndex(index + 1)
        } else finish()
    }

    fun setPageIndex(value: Int) {
        AppContext.getMainThread().assertThread()
        // An unchanged index returns early, so the page is not activated twice.
        if (value == pageIndex) return
        pageIndex = value
        val previousPage = currentPage
        // An index outside 0 until pages.size, other than -1, throws from the array access.
        setCurrentPage(if (value != -1) pages[value] else null)
        // The previous page is deactivated only if it is still active; a step such as DummyStep
        // may already have deactivated itself.
        if (previousPage != null && previousPage.isActive()) {
            previousPage.deactivate()
        }
        // The step is handed this controller before it is activated.
        currentPage?.attach(this)

        currentPage?.activate()
    }

    fun setCurrentPage(value: TutorialStep?) {
        AppContext.getMainThread().assertThread()
        if (currentPage == value) return
        // Unsubscribing here keeps an earlier step's change event from advancing the tutorial.
        currentPage?.getChangeEvent()?.remove(this::onPageFinish)
        currentPage = value
        currentPage?.getChangeEvent()?.add(this::onPageFinish)
        onPageChange.dispatch()
        updateNavButton()
    }

    private fun onNextButtonAction(event: Event) {
        // goNext asserts the main thread, so the button action is re-posted there.
        AppContext.getMainThread().post {
            if (isDisposed) return@post
            goNext()
        }
    }

    /**
     * Any change event from the current step moves to the next page or finishes.
     */
    private fun onPageFinish(value: Any?) {
        goNext()
    }
}
