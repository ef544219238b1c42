package navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StorageManager
import compose.navigation.Navigator

class NavigatorImpl(
  initialScreen: Screen? = null,
  storageManager: StorageManager,
  private val onBeforeNavigate: () -> Unit = {},
  private val onAfterTabChange: (Tab) -> Unit = {},
  private val onAfterNavigate: (context: NavigationContext) -> Unit = {}
) : Navigator {
  private val undoStack = mutableListOf<Screen>()

  override val current: MutableState<Screen> = mutableStateOf(initialScreen ?: Screen.Main)

  override var mainPageTab: Tab by mutableStateOf(storageManager.storage.selectedMainPageTab)
    private set

  override val previousScreen: Screen?
    get() = undoStack.lastOrNull()

  override fun navigate(screen: Screen, generator: EventGenerator) {
    if (current.value.id == screen.id) return
    if (current.value.canGoBack) {
      undoStack.add(current.value)
    }
    onBeforeNavigate()
    val from = current.value
    current.value = screen
    val newEntry = NavigationContext(from, screen, generator)
    onAfterNavigate(newEntry)
  }

  override fun changeTab(tab: Tab?) {
    if (current.value == Screen.Main) {
      onBeforeNavigate()
      // Without an explicit tab, toggle between the two main page tabs
      val switchedTo = tab ?: when (mainPageTab) {
        Tab.Tools -> Tab.Projects
        Tab.Projects -> Tab.Tools
      }
      mainPageTab = switchedTo
      onAfterTabChange(mainPageTab)
    }
  }

  override fun back(generator: EventGenerator) {
    val screen = undoStack.removeLastOrNull() ?: Screen.Main
    val from = current.value
    current.value = screen
    val newEntry = NavigationContext(from, screen, generator)
    onAfterNavigate(newEntry)
  }
}
