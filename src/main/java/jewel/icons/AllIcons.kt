/*
 * Gathers the Icon extension icons into one list on first read and keeps that list for later
 * reads. Building the list reads each icon property, so the first read also builds and caches
 * every icon's vector through that icon's own getter. Entries follow the order written in listOf,
 * not the import order.
 */
package jewel.icons

import androidx.compose.ui.graphics.vector.ImageVector

import jewel.icons.icon.Account
import jewel.icons.icon.Bell
import jewel.icons.icon.Blog
import jewel.icons.icon.Checkmark
import jewel.icons.icon.Clear
import jewel.icons.icon.Copy
import jewel.icons.icon.Delete
import jewel.icons.icon.Documentation
import jewel.icons.icon.Download
import jewel.icons.icon.Drag
import jewel.icons.icon.Error
import jewel.icons.icon.Expand
import jewel.icons.icon.ExternalLink
import jewel.icons.icon.Favorite
import jewel.icons.icon.FavoriteOutlined
import jewel.icons.icon.Feedback
import jewel.icons.icon.Gift
import jewel.icons.icon.Global
import jewel.icons.icon.Help
import jewel.icons.icon.Home
import jewel.icons.icon.Info
import jewel.icons.icon.IssueTracker
import jewel.icons.icon.Link
import jewel.icons.icon.More
import jewel.icons.icon.Search
import jewel.icons.icon.Settings
import jewel.icons.icon.Slack
import jewel.icons.icon.Twitter
import jewel.icons.icon.Warning
import jewel.icons.icon.WhatsNew
import jewel.icons.icon.YouTube

/**
 * Null until AllIcons is first read; after that it holds the same list instance for every caller.
 */
private var _allIcons: List<ImageVector>? = null

public val Icon.AllIcons: List<ImageVector>
  get() {
    val marker = Icon.markerCheck()
    if (_allIcons != null) {
      return _allIcons!!
    }
    // The receiver is Icon, so each bare name below resolves through the implicit this to that
    // icon's extension property.
    _allIcons =
      listOf(
        Search,
        Checkmark,
        Account,
        Home,
        IssueTracker,
        Drag,
        Clear,
        Documentation,
        Link,
        Settings,
        Download,
        Expand,
        ExternalLink,
        Bell,
        Warning,
        Global,
        Info,
        Copy,
        Favorite,
        YouTube,
        Feedback,
        More,
        FavoriteOutlined,
        WhatsNew,
        Delete,
        Gift,
        Twitter,
        Blog,
        Slack,
        Error,
        Help,
      )
    return _allIcons!!
  }
