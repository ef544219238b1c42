/*
 * Manages tool channels as folders on disk and derives the whole model from them. Only the last
 * feed read is held in memory, so every publish() rescans the install location, reads each
 * channel.json, rebuilds ModelJson and rewrites the shell scripts. Mutating calls follow one
 * order: look up the channel on disk, change files, write channel.json, then publish. Installs go
 * through installBuild, which may wait for a licence answer, and then runAction, which registers
 * an ActionProgress so the entry shows progress while the archive downloads and unpacks. Builds
 * are ordered with compareBuilds.
 */
package com.jetbrains.toolbox

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.fasterxml.jackson.module.kotlin.treeToValue
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel.BuildItem
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.ApplicationQuality
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.IntelliJModel
import com.jetbrains.toolbox.datamodel.LicenseState
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.SettingsModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.datamodel.ToolUpdateQualityLevel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger
import stubs.license.LicenseServerStub
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipFile

/**
 * Tools live in `<install location>/apps/<applicationType>/<channelId>/`: one folder per kept build plus `channel.json`
 * (the builds installed, newest last, the skipped update and the channel settings). Archives stay in `<dataDir>/cache`.
 * A build unpacked there by hand (`<applicationType>/<any folder>/` holding the archive's `build.json`, no `channel.json`)
 * is a manually installed tool: it is launched, updated in place and uninstalled, but keeps no history or settings.
 */
class ApplicationManagerImpl(
    private val settingsManager: SettingsManager,
    private val osIntegration: OSIntegrationManager,
    private val httpClient: AppHttpClient,
    private val dataDir: File = File(StandardPaths.getAppLocalDataLocation()),
) : ApplicationManager {
    /**
     * Unknown fields are ignored and comments are allowed, so hand-edited channel.json and
     * build.json files with extra content still load.
     */
    private val mapper = jacksonObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).enable(JsonParser.Feature.ALLOW_COMMENTS)
    private val model = MutableStateFlow(ModelJson())
    override val state: StateFlow<ModelJson> = model.asStateFlow()
    override val askToAcceptLicenseAgreement = Signal<ToolAndItem>()
    /**
     * Pending licence prompts keyed by the build offered; the entry is removed on the first
     * answer, so a late or repeated answer does nothing.
     */
    private val licenseAnswers = ConcurrentHashMap<ToolAndItem, CompletableDeferred<Boolean>>()
    /**
     * Installs in flight per channel. publish shows them as progress, and installApplication never
     * picks a channel id that has one.
     */
    private val actions = ConcurrentHashMap<ApplicationIdAndChannel, Action>()

    /**
     * The feed from the last refresh, always replaced whole and never edited, so readers see
     * either the old list or the new one.
     */
    @Volatile
    private var feed: List<FeedBuild> = emptyList()

    /** `apps/` under the install location setting, which the settings screen shows as the data folder by default. */
    private val installLocation: File
        get() = File(settingsManager.settings.install_location?.takeIf { it.isNotBlank() } ?: dataDir.path, "apps")

    /**
     * Archives are stored here as <type>-<build>.zip and reused by later installs of the same
     * build, so the folder is only emptied by clearDownloadCache.
     */
    internal val cacheDir = File(dataDir, "cache")

    init {
        // Turning shell scripts on, or moving their folder, writes them.
        settingsManager.settingsChanged { publish() }
    }

    override suspend fun licenseAgreementAnswered(toolAndItem: ToolAndItem, accepted: Boolean) {
        // Completing the deferred resumes the installBuild call waiting on it.
        licenseAnswers.remove(toolAndItem)?.complete(accepted)
    }

    override suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason) {
        // A failed read leaves an empty feed. That hides remote entries, updates and downgrades,
        // and drops manual installs, which are matched against the feed, until the next successful
        // refresh.
        feed = try {
            httpClient.readFeed(settingsManager.settings.feedUrl).tools.map {
                // Missing online and licenseRequired flags read as false, and missing openItems as
                // an empty list.
                FeedBuild(feedMapper.treeToValue(it), it.path("online").asBoolean(), it.path("licenseRequired").asBoolean(),
                    it.path("openItems").map { item -> feedMapper.treeToValue(item) })
            }
        } catch (e: IOException) {
            Logger.warn(e)
            emptyList()
        }
        publish()
        // Updates that the settings install without a click: every tool's, or those of channels that ask for it.
        val all = settingsManager.settings.tools.updateAllAutomatically
        // Skips channels with a running action or no pending update. The updates run one after
        // another, because updateApplication suspends until each install (and its licence answer)
        // finishes.
        for (entry in model.value.local.filter { it.defaultUpdate != null && it.progress == null && (all || it.settings?.installAutomatically == true) }) {
            updateApplication(entry.feedItem.applicationType, entry.channelId)
        }
    }

    override suspend fun installApplication(applicationType: String, build: String) {
        // An unknown type or build is ignored without error.
        val target = feed.firstOrNull { it.item.applicationType == applicationType && it.item.build == build } ?: return
        val typeDir = File(installLocation, applicationType)
        // Picks the lowest free id counting from 0, skipping folders on disk and ids with an
        // install in flight. With folders 0 and 1 present, the new channel is 2.
        val channelId = generateSequence(0) { it + 1 }.map { it.toString() }
            .first { !File(typeDir, it).exists() && !actions.containsKey(ApplicationIdAndChannel(applicationType, it)) }
        // Online builds have nothing to download: writing a channel.json that names the build
        // creates the channel, which then appears in the model's online list.
        if (target.online) {
            writeChannel(File(typeDir, channelId), Channel(listOf(target)))
            publish()
        } else {
            installBuild(applicationType, channelId, target, Channel())
        }
    }

    override suspend fun activateApplication(applicationId: String, channelId: String, openItem: ApplicationManagerModelRemoteFeedItem?) {
        // An unknown channel does nothing; otherwise the open item's application type is the
        // launcher's only argument.
        channel(applicationId, channelId)?.let { startLauncher(it, listOfNotNull(openItem?.applicationType)) }
    }

    override suspend fun updateApplication(applicationId: String, channelId: String) {
        val channel = channel(applicationId, channelId) ?: return
        // Takes the first build updates returns and keeps the channel's history, so the replaced
        // build stays for rollback; manual installs are unpacked over their own folder instead.
        updates(channel).firstOrNull()?.let { installBuild(applicationId, channelId, it, channel.state, channel.manualDir) }
    }

    /**
     * channel() already resolves manual installs, so the same path serves both.
     */
    override suspend fun updateLocalApplication(applicationId: String, channelId: String) = updateApplication(applicationId, channelId)

    override suspend fun updateAllInstalledApplications() {
        // Unlike the automatic run after a refresh, this covers manual installs too and ignores
        // the per-channel installAutomatically setting.
        for (entry in (model.value.local + model.value.manual).filter { it.defaultUpdate != null && it.progress == null }) {
            updateApplication(entry.feedItem.applicationType, entry.channelId)
        }
    }

    override suspend fun rollbackApplication(applicationId: String, channelId: String) {
        // Needs at least two kept builds, so manual installs never qualify. Deleting the current
        // folder and dropping the last history entry makes the previous build current: history
        // [241.1, 242.3] becomes [241.1].
        val channel = channel(applicationId, channelId)?.takeIf { it.state.history.size > 1 } ?: return
        File(channel.dir, channel.current.item.build).deleteRecursively()
        writeChannel(channel.dir, channel.state.copy(history = channel.state.history.dropLast(1)))
        publish()
    }

    override suspend fun downgradeApplication(applicationId: String, channelId: String) {
        val channel = channel(applicationId, channelId) ?: return
        // The older build goes through the normal install, so it becomes the last history entry
        // and the build it replaces stays for rollback.
        downgrade(channel)?.let { installBuild(applicationId, channelId, it, channel.state, channel.manualDir) }
    }

    override suspend fun skipDefaultUpdateItem(applicationId: String, channelId: String) {
        // Manual installs have no channel.json to record the skip. Skipping when no update exists
        // stores null, which clears an earlier skip.
        val channel = channel(applicationId, channelId)?.takeIf { it.manualDir == null } ?: return
        writeChannel(channel.dir, channel.state.copy(skipped = updates(channel).firstOrNull()?.item?.build))
        publish()
    }

    override suspend fun uninstallApplication(applicationId: String, channelId: String) {
        val channel = channel(applicationId, channelId) ?: return
        // Removing the channel folder also removes its VM options file and every kept build.
        channel.dir.deleteRecursively()
        // The tool folder and its shell script go with the last channel.
        if (channel.dir.parentFile.delete()) {
            // Resolves the scripts folder the same way writeShellScripts does, so the script
            // removed is the one written there.
            val scripts = settingsManager.settings.shellScripts.location?.takeIf { it.isNotEmpty() }
                ?: OSShellLaunchersPathResolver().resolveShellLinksTargetFolder()
            scripts?.let { File(it, applicationId).delete() }
        }
        publish()
    }

    override suspend fun saveChannelSettings(applicationId: String, channelId: String, channelSettings: ChannelSettings) {
        val channel = channel(applicationId, channelId) ?: return
        writeChannel(channel.dir, channel.state.copy(settings = channelSettings))
        publish()
    }

    /** Writes the max heap into the channel's VM options file. */
    override suspend fun applySettingsModel(applicationId: String, channelId: String, settingsModel: SettingsModel) {
        val channel = channel(applicationId, channelId) ?: return
        val file = vmOptionsFile(channel)
        // Every other line is kept and any earlier -Xmx line is dropped; the new value goes last,
        // so xmx 2048 writes -Xmx2048m. A null xmx only removes the setting.
        val kept = if (file.isFile) file.readLines().filter { !it.startsWith("-Xmx") } else emptyList()
        file.writeText((kept + listOfNotNull(settingsModel.intellijSettings?.xmx?.let { "-Xmx${it}m" })).joinToString("\n", postfix = "\n"))
        publish()
    }

    override suspend fun openUserVmOptionsFile(applicationId: String, channelId: String, osIntegration: OSIntegrationManager) {
        val file = vmOptionsFile(channel(applicationId, channelId) ?: return)
        // createNewFile leaves an existing file untouched and creates an empty one otherwise, so
        // the path being opened exists.
        file.createNewFile()
        osIntegration.openPath(file.path)
    }

    override suspend fun openProject(fullPath: String, openItem: OpenItem, openItems: List<OpenItem>) {
        // Only openItem's channel is used, and the project path is that launcher's single
        // argument; openItems plays no part.
        channel(openItem.applicationType, openItem.channelId)?.let { startLauncher(it, listOf(fullPath)) }
    }

    override suspend fun updateToolsInstallLocation(newLocation: String) {
        // Pairs with onModalActionFinished in finally, so the modal state ends on success and on
        // any failure.
        settingsManager.onModalActionProgress.fire(newLocation)
        try {
            withContext(Dispatchers.IO) {
                // Blank means the data folder, matching the installLocation getter.
                val target = File(newLocation.ifBlank { dataDir.path }, "apps").apply { mkdirs() }
                if (!target.isDirectory) throw IOException("Cannot create $target")
                // The setting has not changed yet, so installLocation still names the old folder
                // here.
                installLocation.listFiles().orEmpty().forEach {
                    val moved = File(target, it.name)
                    // renameTo fails across file systems. The fallback copies the folder, sets the
                    // launchers executable again because copyRecursively keeps no permissions, and
                    // deletes the source.
                    if (!it.renameTo(moved)) {
                        it.copyRecursively(moved, true)
                        setLaunchersExecutable(moved)
                        it.deleteRecursively()
                    }
                }
            }
            // Reached only after every folder has moved.
            settingsManager.updateSettings { it.install_location = newLocation }
            publish()
        } catch (e: IOException) {
            Logger.warn(e)
        } finally {
            settingsManager.onModalActionFinished.fire(Unit)
        }
    }

    override suspend fun removeOldBuilds() {
        for (channel in channels()) {
            // Leaves only the current build in each channel's history and on disk.
            oldBuildDirs(channel).forEach { it.deleteRecursively() }
            writeChannel(channel.dir, channel.state.copy(history = listOf(channel.current)))
        }
        publish()
    }

    /** The folders of the builds kept for rollback. */
    internal fun oldBuildDirs(): List<File> = channels().flatMap { oldBuildDirs(it) }

    /**
     * Every history entry except the last, as folders named by build number inside the channel.
     */
    private fun oldBuildDirs(channel: Installed) = channel.state.history.dropLast(1).map { File(channel.dir, it.item.build) }

    /** Downloads [target] (after its licence agreement, if it has one) and makes it the current build of the channel, or unpacks it over [manualDir]. */
    private suspend fun installBuild(applicationType: String, channelId: String, target: FeedBuild, channel: Channel, manualDir: File? = null) {
        val item = target.item
        // The deferred is registered before the signal fires, so an answer given straight away is
        // not lost. A refusal returns before anything touches disk.
        if (target.licenseRequired) {
            val toolAndItem = ToolAndItem(item, RemoteFeedItem(applicationType, item.name, item.version, item.build))
            val answer = CompletableDeferred<Boolean>().also { licenseAnswers[toolAndItem] = it }
            askToAcceptLicenseAgreement.fire(toolAndItem)
            if (!answer.await()) return
        }
        runAction(ApplicationIdAndChannel(applicationType, channelId), item) { progress ->
            val archive = File(cacheDir, "$applicationType-${item.build}.zip")
            if (!archive.isFile) httpClient.download(item.downloadUrl, archive) { progress.update(it) }
            val channelDir = File(File(installLocation, applicationType), channelId)
            // The target is cleared first, so reinstalling a build or updating a manual install in
            // place never mixes old and new files.
            val buildDir = (manualDir ?: File(channelDir, item.build)).apply { deleteRecursively() }
            ZipFile(archive).use { zip ->
                for (entry in zip.entries()) {
                    val file = File(buildDir, entry.name)
                    // Folder entries become folders. For file entries the parent is created first,
                    // because zips need not list their folders.
                    if (entry.isDirectory) file.mkdirs() else file.apply { parentFile.mkdirs() }.outputStream().use { zip.getInputStream(entry).copyTo(it) }
                }
            }
            setLaunchersExecutable(buildDir)
            // Manual installs have no channel.json, so they stop after unpacking.
            if (manualDir != null) return@runAction
            // Any existing copy of the build is dropped, the build is appended as current, and
            // only the newest channelHistory entries are kept (at least one). Example: history [A,
            // B], install C with a limit of 2 gives [B, C], and A's folder is deleted below.
            val history = (channel.history.filter { it.item.build != item.build } + target).takeLast(maxOf(1, settingsManager.settings.channelHistory))
            // Deletes every folder that names no kept build, including leftovers that match no
            // build at all.
            channelDir.listFiles().orEmpty().filter { it.isDirectory && history.none { h -> h.item.build == it.name } }.forEach { it.deleteRecursively() }
            // Clearing skipped offers any newer update again, even one skipped earlier.
            writeChannel(channelDir, channel.copy(history = history, skipped = null))
        }
    }

    /** Runs [block] with its progress shown on the channel's entry; cancelling the progress stops it. */
    private suspend fun runAction(key: ApplicationIdAndChannel, item: ApplicationManagerModelRemoteFeedItem, block: suspend (ActionProgress) -> Unit) =
        coroutineScope {
            // lateinit lets the cancel callback refer to the job, which can only be created after
            // the progress it receives.
            lateinit var job: Job
            val progress = ActionProgress(item.nameAndVersion, isCancelable = true) { job.cancel() }
            // LAZY means the block starts at join, after the action is registered and published,
            // so the first progress update already has an entry to show on.
            job = launch(Dispatchers.IO, CoroutineStart.LAZY) {
                try {
                    block(progress)
                } catch (e: IOException) {
                    Logger.warn(e)
                }
            }
            actions[key] = Action(item, progress)
            publish()
            try {
                job.join()
            } finally {
                actions.remove(key)
                publish()
            }
        }

    /**
     * Starts bin/launch.sh with the build folder as working directory and does not wait for it.
     * Output is discarded, and a launch failure throws from start().
     */
    private fun startLauncher(channel: Installed, args: List<String>) {
        val buildDir = channel.buildDir
        ProcessBuilder(listOf(File(buildDir, "bin/launch.sh").path) + args).directory(buildDir)
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    }

    /** Newer builds the channel's filter accepts, newest first. */
    private fun updates(channel: Installed): List<FeedBuild> {
        // Keeps feed builds newer than the current one whose quality is at or below the filter's
        // in enum order and, when a major version is set, only builds of that major version.
        val filter = channel.state.settings.filter
        return builds(channel).filter {
            compareBuilds(it.item.build, channel.current.item.build) > 0 && it.item.quality <= filter.quality &&
                (filter.majorVersion == null || it.item.majorVersion == filter.majorVersion)
        }
    }

    /** The newest feed build older than the current one, other than the rollback build. */
    private fun downgrade(channel: Installed): FeedBuild? = builds(channel).firstOrNull { build ->
        compareBuilds(build.item.build, channel.current.item.build) < 0 && channel.state.history.none { it.item.build == build.item.build }
    }

    /**
     * Online builds are never offered as updates or downgrades, and the rest keep their feed
     * order.
     */
    private fun builds(channel: Installed) = feed.filter { it.item.applicationType == channel.type && !it.online }

    /**
     * Synchronized because settings callbacks and suspend calls reach it from different threads;
     * two rebuilds never interleave, and the one that finishes last sets the model.
     */
    @Synchronized
    private fun publish() {
        val channels = channels()
        val manual = manualChannels()
        // A fresh install has no channel.json yet, so its running action is added as a bare entry
        // carrying only the item, channel id and progress.
        val local = channels.filter { !it.current.online }.map { entry(it, channels.count { c -> c.type == it.type }) } +
            actions.filterKeys { key -> channels.none { it.type == key.applicationId && it.channelId == key.channelId } }
                .map { (key, action) -> ApplicationManagerModelLocalEntryModel(action.item, key.channelId, progress = action.progress) }
        // Channels whose current build is online form a separate list and get no shell script.
        val online = channels.filter { it.current.online }.map {
            ApplicationManagerModelLocalEntryModel(it.current.item, it.channelId, isInstalled = true)
        }
        // One remote entry per application type, described by its first feed build and listing the
        // current builds of every installed channel of that type.
        val remote = feed.groupBy { it.item.applicationType }.map { (type, builds) ->
            ApplicationManagerModelRemoteEntryModel(
                builds.first().item,
                builds.first().online,
                channels.filter { it.type == type }.map { it.current.item.build },
                builds.map { RemoteFeedItem(type, it.item.name, it.item.version, it.item.build) },
            )
        }
        // Manual entries count as the only channel of their type, so they are never marked for
        // disambiguation.
        model.value = ModelJson(local, remote, manual.map { entry(it, 1) }, online)
        writeShellScripts(channels.filter { !it.current.online })
    }

    /** While shell scripts are on, `<scripts folder>/<applicationType>` starts the tool's first channel whose script is on. */
    private fun writeShellScripts(channels: List<Installed>) {
        val settings = settingsManager.settings.shellScripts
        if (!settings.enabled) return
        val folder = File(settings.location?.takeIf { it.isNotEmpty() } ?: OSShellLaunchersPathResolver().resolveShellLinksTargetFolder() ?: return)
        for ((type, ofType) in channels.groupBy { it.type }) {
            val script = File(folder, type)
            // A type whose channels all have the script setting off loses its script; otherwise
            // the first enabled channel in folder-name order wins.
            val channel = ofType.firstOrNull { it.state.settings.enabled } ?: script.delete().let { continue }
            folder.mkdirs()
            // The script forwards its arguments to the launcher by absolute path, so it runs
            // whichever build was current at the last publish.
            script.writeText("#!/bin/sh\nexec \"${File(channel.buildDir, "bin/launch.sh").path}\" \"\$@\"\n")
            script.setExecutable(true)
        }
    }

    private fun entry(channel: Installed, channelsOfType: Int): ApplicationManagerModelLocalEntryModel {
        val current = channel.current
        val settings = channel.state.settings
        val buildDir = channel.buildDir
        // This build becomes defaultUpdate unless it is the skipped build, in which case it shows
        // as skippedUpdate instead. installRollback is the second-to-last history entry, or null
        // when only one build is kept.
        val newest = updates(channel).firstOrNull()
        // Reads the last -Xmx line back as megabytes, so -Xmx2048m gives 2048; without the file or
        // the line it is null.
        val xmx = vmOptionsFile(channel).takeIf { it.isFile }?.readLines()?.lastOrNull { it.startsWith("-Xmx") }?.removePrefix("-Xmx")?.removeSuffix("m")
        return ApplicationManagerModelLocalEntryModel(
            feedItem = current.item,
            channelId = channel.channelId,
            fullPath = buildDir.path,
            displayPath = buildDir.path,
            isInstalled = true,
            settings = settings,
            filter = ApplicationManagerModelLocalEntryModel.Filter(
                ApplicationManagerModelLocalEntryModel.QualityFilter(ApplicationQuality.entries.map {
                    // One level per enum value in declaration order, with the channel's filter
                    // quality marked selected.
                    ToolUpdateQualityLevel(ToolUpdateQualityLevel.Item(it.name, order = it.ordinal), it == settings.filter.quality, it)
                }),
                ApplicationManagerModelLocalEntryModel.MajorVersionFilter(settings.filter.majorVersion != null),
            ),
            settingsModel = SettingsModel(IntelliJModel(xmx)),
            license = ApplicationManagerModelLocalEntryModel.License(
                when {
                    // The licence is checked again on every publish, for builds that require one.
                    !current.licenseRequired -> LicenseState.NOT_REQUIRED
                    LicenseServerStub.check(channel.type, current.item.build) -> LicenseState.VALID
                    else -> LicenseState.NO_LICENSE
                }
            ),
            openItems = listOf(ToolOpenItem(isPrivate = true, feedItem = current.item)) + current.openItems.map { ToolOpenItem(feedItem = it) },
            defaultUpdate = newest?.takeIf { it.item.build != channel.state.skipped }?.let { BuildItem(it.item) },
            installRollback = channel.state.history.getOrNull(channel.state.history.size - 2)?.let { BuildItem(it.item) },
            skippedUpdate = newest?.takeIf { it.item.build == channel.state.skipped }?.let { BuildItem(it.item) },
            downgrade = downgrade(channel)?.item?.let { RemoteFeedItem(it.applicationType, it.name, it.version, it.build) },
            shouldDisambiguate = channelsOfType > 1,
            progress = actions[ApplicationIdAndChannel(channel.type, channel.channelId)]?.progress,
        )
    }

    /**
     * Scans <type>/<channel>/channel.json in name order. Folders without that file, or with an
     * empty history, are not channels, and a malformed file throws from readValue.
     */
    private fun channels(): List<Installed> = installLocation.listFiles().orEmpty().sortedBy { it.name }.flatMap { typeDir ->
        typeDir.listFiles().orEmpty().sortedBy { it.name }.map { File(it, CHANNEL_FILE) }.filter { it.isFile }
            .map { Installed(it.parentFile, mapper.readValue(it)) }.filter { it.state.history.isNotEmpty() }
    }

    /** Builds unpacked by hand: a tool folder's subfolder with the feed build's `build.json` and no `channel.json`. */
    private fun manualChannels(): List<Installed> = installLocation.listFiles().orEmpty().sortedBy { it.name }.flatMap { typeDir ->
        typeDir.listFiles().orEmpty().sortedBy { it.name }.mapNotNull { manualChannel(it) }
    }

    private fun manualChannel(dir: File): Installed? {
        // A folder counts as a manual install only with build.json present, no channel.json, and a
        // feed build of that number for the folder's type; with no feed, no manual installs
        // appear.
        val buildFile = File(dir, "build.json").takeIf { it.isFile && !File(dir, CHANNEL_FILE).exists() } ?: return null
        val build = mapper.readTree(buildFile).path("build").asText()
        return feed.firstOrNull { it.item.applicationType == dir.parentFile.name && it.item.build == build }
            ?.let { Installed(dir, Channel(listOf(it)), manualDir = dir) }
    }

    private fun channel(applicationId: String, channelId: String): Installed? {
        val dir = File(File(installLocation, applicationId), channelId)
        // channel.json takes precedence; otherwise the folder may be a manual install, and
        // otherwise the result is null.
        return File(dir, CHANNEL_FILE).takeIf { it.isFile }?.let { Installed(dir, mapper.readValue(it)) } ?: manualChannel(dir)
    }

    private fun writeChannel(dir: File, channel: Channel) {
        // Creating the folder here is how a new online channel first comes into existence.
        dir.mkdirs()
        mapper.writeValue(File(dir, CHANNEL_FILE), channel)
    }

    /**
     * Named <type>.vmoptions and kept in the channel folder rather than inside a build, so it
     * survives updates.
     */
    private fun vmOptionsFile(channel: Installed) = File(channel.dir, "${channel.type}.vmoptions")

    /** One build in the feed; [openItems] are the tools it bundles, each started through the build's launcher. */
    private data class FeedBuild(
        val item: ApplicationManagerModelRemoteFeedItem = ApplicationManagerModelRemoteFeedItem(),
        val online: Boolean = false,
        val licenseRequired: Boolean = false,
        val openItems: List<ApplicationManagerModelRemoteFeedItem> = emptyList(),
    )

    /** What `channel.json` holds: the builds on disk (the last is the current one), the skipped update's build and the settings. */
    private data class Channel(
        val history: List<FeedBuild> = emptyList(),
        val skipped: String? = null,
        val settings: ChannelSettings = ChannelSettings(),
    )

    private class Installed(val dir: File, val state: Channel, val manualDir: File? = null) {
        val type: String get() = dir.parentFile.name
        val channelId: String get() = dir.name
        // Throws on an empty history; channels() filters those out, and manual channels are
        // created with one build.
        val current: FeedBuild get() = state.history.last()
        // Manual installs run from their own folder; otherwise from the current build's folder
        // inside the channel.
        val buildDir: File get() = manualDir ?: File(dir, current.item.build)
    }

    private class Action(val item: ApplicationManagerModelRemoteFeedItem, val progress: ActionProgress)

    private companion object {
        const val CHANNEL_FILE = "channel.json"
    }
}

/** The stand-in launchers lose their executable bit in the archive (see the feed stand-in). */
private fun setLaunchersExecutable(dir: File) =
    dir.walk().filter { it.extension == "sh" && it.parentFile.name == "bin" }.forEach { it.setExecutable(true) }

/** Compares dotted build or version numbers part by part as numbers. */
internal fun compareBuilds(a: String, b: String): Int {
    val x = a.split('.').map { it.toIntOrNull() ?: 0 }
    val y = b.split('.').map { it.toIntOrNull() ?: 0 }
    // Non-numeric parts count as 0, and when the shared parts are equal the longer number wins.
    // Example: 241.15 against 241.9 compares 15 with 9 and is positive, while 241.1 against
    // 241.1.2 is negative.
    return x.zip(y).map { (p, q) -> p.compareTo(q) }.firstOrNull { it != 0 } ?: x.size.compareTo(y.size)
}
