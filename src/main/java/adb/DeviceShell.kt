/*
 * Drives a connected phone over an ADB connection: each method opens a service stream, mostly a
 * shell command, reads the reply into memory under a byte cap and parses the text with regular
 * expressions into app lists, icons, display sizes, task layouts or window bounds. Several methods
 * run the server jar at /data/local/tmp/tie-phone-server.jar through app_process, so pushServerJar
 * must have written it first. The two session starters copy that jar to a per-session path, start
 * it and connect to an abstract socket named from a random id. They hand the opened streams and
 * the server process to the returned session object, while every other method closes its stream
 * before returning.
 */
package adb

import android.content.Context
import android.util.Base64
import android.util.Log
import app.layout.AppViewport
import app.layout.Bounds
import app.layout.PhoneDisplay
import app.layout.PhoneTask
import app.layout.QualityPreset
import app.picker.PickerUtils
import app.overlay.MirrorArgs
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.security.SecureRandom

/**
 * Wraps one AdbConnection; verbose raises the server log level for video sessions and copies
 * server output lines to the Android log.
 */
class DeviceShell(private val adb: AdbConnection, private val verbose: Boolean) {
    /**
     * Exposes the same connection as a plain Java field, so Java callers can reach it without a
     * getter.
     */
    @JvmField
    val connection: AdbConnection = adb

    fun listApps(): List<AppInfo> {
        // Runs the jar in listing mode and caps the reply at 1 MiB; exceeding the cap throws
        // IllegalArgumentException from require, before the oversized chunk is written.
        val text = adb.open("shell:CLASSPATH=/data/local/tmp/tie-phone-server.jar app_process / com.ixdelin.scrcpy.Server 5.0.1 list_apps=true cleanup=false").use {
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(4096)
            while (true) {
                val read = it.inputStream.read(buffer)
                if (read < 0) break
                require(out.size() + read <= 1024 * 1024) { "手机应用列表过大" }
                out.write(buffer, 0, read)
            }
            out.toString("UTF-8")
        }
        // Category lines look like TIE_APP_CATEGORY_V1:pkg:number; a negative number is accepted,
        // and a repeated package keeps the last value.
        val categories = Regex("(?m)^TIE_APP_CATEGORY_V1:([A-Za-z][A-Za-z0-9_]*(?:\\.[A-Za-z0-9_]+)+):(-?[0-9]+)$").findAll(text)
            .associate { it.groupValues[1] to it.groupValues[2].toInt() }
        // App lines start with '-' or '*', then a label, then the package as the last word, e.g.
        // "* Maps com.example.maps" gives label "Maps". The lazy label group lets labels contain
        // spaces.
        return Regex("""(?m)^\s*[*-]\s+(.+?)\s+([A-Za-z][A-Za-z0-9_]*(?:\.[A-Za-z0-9_]+)+)\s*$""").findAll(text)
            .map { match ->
                val packageName = match.groupValues[2]
                // The category is null when no category line named this package.
                AppInfo(packageName, match.groupValues[1].trim(), categories[packageName])
            }
            .distinctBy { it.packageName }
            .toList()
    }
    fun getDisplayInfo(): PhoneDisplay {
        // Both wm commands write into one stream, so the parser receives the size and density
        // output together, capped at 8 KiB.
        val output = adb.open("shell:wm size && wm density").use {
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            while (true) {
                val read = it.inputStream.read(buffer)
                if (read < 0) break
                require(out.size() + read <= 8192)
                out.write(buffer, 0, read)
            }
            out.toString("UTF-8")
        }
        return PickerUtils.parseDisplaySize(output)
    }
    fun startSession(
        width: Int,
        height: Int,
        quality: QualityPreset,
        dpi: Int = 160,
        createDisplay: Boolean = false
    ): WindowSession {
        // Size and dpi bounds are checked before anything runs on the phone; the companion entry
        // maps a dpi of 0 to 160 first.
        require(width in 64..4096 && height in 64..4096 && dpi in 80..1200)
        // nextInt(Int.MAX_VALUE) gives a non-negative id. The socket name pads it to eight hex
        // digits while the scid option uses plain hex, e.g. 0x1a2b gives socket suffix 00001a2b
        // and option 1a2b.
        val scidNumber = SecureRandom().nextInt(Int.MAX_VALUE)
        val scid = String.format("scrcpy_%08x", scidNumber)
        val token = scidNumber.toString(16)
        // A per-session copy of the jar lets concurrent sessions run without sharing one file.
        val serverPath = "/data/local/tmp/tie-phone-session-$token.jar"
        // In the new-display case the bit rate scales with width: bitRate 8_000_000, maxSize 1920
        // and width 1280 give 8_000_000 * 1280 / 1920 = 5_333_333. The Long math avoids Int
        // overflow, since 8_000_000 * 1920 exceeds Int.MAX_VALUE.
        val options = listOf(
            "scid=${scidNumber.toString(16)}",
            "tunnel_forward=true", "send_dummy_byte=false",
            "log_level=${if (verbose) "verbose" else "info"}", "send_device_meta=false",
            "send_frame_meta=true", "send_stream_meta=true", "cleanup=true",
            "clipboard_autosync=false", "power_on=false", "video_codec=h264",
            "max_size=${quality.maxSize}",
            "video_bit_rate=${
                if (createDisplay) {
                    quality.bitRate
                } else {
                    // Scale the bit rate down with the requested width, but keep a floor
                    val targetSize = minOf(width, quality.maxSize)
                    require(targetSize in 1..quality.maxSize)
                    (quality.bitRate.toLong() * targetSize / quality.maxSize)
                        .toInt()
                        .coerceAtLeast(250_000)
                }
            }",
            "max_fps=${quality.maxFps}", "audio=false", "audio_codec=raw"
        ) + if (createDisplay) {
            // With createDisplay set, the shared default arguments replace the new_display option,
            // so width, height and dpi do not reach the server.
            MirrorArgs.defaultArgs
        } else {
            listOf(
                "new_display=${width}x$height/${dpi}",
                "vd_system_decorations=false", "display_ime_policy=local",
                "flex_display=true", "keep_active=true"
            )
        }
        val command = "shell:cp /data/local/tmp/tie-phone-server.jar $serverPath && " +
            "CLASSPATH=$serverPath app_process / com.ixdelin.scrcpy.Server " +
            "5.0.1 ${options.joinToString(" ")}"
        val process = adb.open(command)
        val processOutput = StringBuilder()
        // Drains server output on a daemon thread so the process is not blocked on a full pipe and
        // the thread never keeps the app alive. The buffer is locked because the session's
        // diagnostics supplier reads it from another thread.
        Thread({
            try {
                val reader = BufferedReader(InputStreamReader(process.inputStream))
                while (true) {
                    val line = reader.readLine() ?: break
                    synchronized(processOutput) {
                        processOutput.appendLine(line)
                        if (verbose) {
                            Log.i("TieCarServer", "手机投屏：$line")
                        }
                    }
                }
            } catch (ignored: Exception) {
                // The server output is only collected for diagnostics
            }
        }, "tie-phone-service").apply { isDaemon = true }.start()
        var video: AdbStream? = null
        var control: AdbStream? = null
        try {
            // The server needs time to create its socket, so opening is retried up to 40 times,
            // 100 ms apart, and the last failure becomes a readable IOException.
            var attempt = 0
            while (true) {
                try {
                    video = adb.open("localabstract:$scid", 1_000, 0)
                    break
                } catch (error: IOException) {
                    if (attempt == 39) throw IOException("手机服务未就绪，请确认系统支持虚拟屏")
                    Thread.sleep(100)
                    attempt++
                }
            }
            // The control socket is opened right after video, on the same name, in the order the
            // server accepts them.
            control = adb.open("localabstract:$scid")
            return WindowSession(video!!, null, control, process) {
                synchronized(processOutput) { processOutput.toString() }
            }
        } catch (error: Exception) {
            synchronized(processOutput) {
                Log.w("TieCarServer", "启动失败：$processOutput")
            }
            video?.close()
            control?.close()
            process.close()
            throw error
        }
    }
    /**
     * Same launch pattern as startSession, but the options turn video off and audio on, and no
     * size or quality is involved.
     */
    fun startAudioSession(): CommandSession {
        val scidNumber = SecureRandom().nextInt(Int.MAX_VALUE)
        val scid = String.format("scrcpy_%08x", scidNumber)
        val token = scidNumber.toString(16)
        val serverPath = "/data/local/tmp/tie-phone-audio-$token.jar"
        val options = listOf(
            "scid=${scidNumber.toString(16)}", "tunnel_forward=true", "send_dummy_byte=false",
            "send_device_meta=false", "send_frame_meta=true", "send_stream_meta=true",
            "cleanup=true", "video=false", "audio=true", "control=true",
            "clipboard_autosync=false", "audio_codec=raw", "power_on=false"
        ).joinToString(" ")
        val process = adb.open(
            "shell:cp /data/local/tmp/tie-phone-server.jar $serverPath && CLASSPATH=$serverPath " +
                    "app_process / com.ixdelin.scrcpy.Server 5.0.1 $options"
        )
        // Output is read only to keep the pipe empty; lines are logged when verbose.
        Thread(Runnable {
            try {
                val reader = BufferedReader(InputStreamReader(process.inputStream))
                while (true) {
                    val line = reader.readLine() ?: break
                    if (verbose) {
                        Log.i("TieCarServer", "手机声音：$line")
                    }
                }
            } catch (ignored: IOException) {
                // The server output is only drained for diagnostics
            }
        }, "tie-audio-service-log").apply {
            isDaemon = true
            start()
        }
        try {
            // Each attempt opens the audio socket and then the control socket. If the second open
            // fails, the first is closed before retrying.
            repeat(40) { attempt ->
                var audio: AdbStream? = null
                try {
                    audio = adb.open("localabstract:$scid", 1_000, 0)
                    return CommandSession(audio, adb.open("localabstract:$scid"), process)
                } catch (e: Exception) {
                    audio?.close()
                    // Only I/O failures are retried while the server is still starting
                    if (e !is IOException || attempt == 39) {
                        throw e
                    }
                    Thread.sleep(100)
                }
            }
            throw IOException("手机媒体声音尚未就绪")
        } catch (e: Exception) {
            process.close()
            throw e
        }
    }

    /**
     * Reads the whole command output as UTF-8. A reply of exactly limitBytes is accepted; one more
     * byte throws IllegalArgumentException.
     */
    fun runShell(limitBytes: Int, command: String): String = adb.open("shell:$command").use {
        val result = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        while (true) {
            val read = it.inputStream.read(buffer)
            if (read < 0) break
            require(result.size() + read <= limitBytes)
            result.write(buffer, 0, read)
        }
        result.toString("UTF-8")
    }

    fun getTopPackage(): String? {
        // Display starts at -1, so lines before the first "Display #N" heading are skipped.
        var display = -1
        runShell(1_048_576, "dumpsys activity activities").lineSequence().forEach { line ->
            Regex("^\\s*Display #(\\d+)").find(line)?.let { display = it.groupValues[1].toInt() }
            // Only activities listed under display 0 are considered.
            if (display != 0) return@forEach
            // The first resumed-activity line on display 0 decides the result, e.g.
            // "topResumedActivity=ActivityRecord{.. u0 com.example.app/.Main ..}" gives
            // com.example.app. A marker line without a user-prefixed component returns null
            // instead of searching further.
            if (line.contains("topResumedActivity=") ||
                line.contains("mResumedActivity:") ||
                line.contains("mResumedActivity=")
            ) {
                Regex("\\bu\\d+\\s+([A-Za-z][A-Za-z0-9_]*(?:\\.[A-Za-z0-9_]+)+)/").find(line)?.let {
                    return it.groupValues[1]
                }
                return null
            }
        }
        return null
    }

    fun fetchAppIcons(packages: ArrayList<String>): Map<String, ByteArray> {
        // Accepts one to eight distinct, well-formed package names. Because they are checked here,
        // they can be joined into the shell command as bare arguments.
        require(packages.size in 1..8)
        require(packages.toSet().size == packages.size)
        packages.forEach {
            require(it.length <= 255 && it.matches(Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z0-9_]+)+")))
        }
        val command = "shell:CLASSPATH=/data/local/tmp/tie-phone-server.jar " +
            "app_process / cn.elrotro.tie.carserver.AppIcons " +
            packages.joinToString(" ")
        val text = adb.open(command).use {
            val result = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            while (true) {
                val read = it.inputStream.read(buffer)
                if (read < 0) break
                require(result.size() + read <= 1024 * 1024) { "手机图标响应超限" }
                result.write(buffer, 0, read)
            }
            result.toString("UTF-8")
        }
        // PNG file signature
        val png = byteArrayOf(
            0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
        )
        val requested = packages.toSet()
        require(text.length <= 1_048_576 && requested.size in 1..8)
        // Expected reply lines are prefix:package:base64; the first field is ignored, and lines
        // for unrequested packages are dropped. A repeated package keeps its last line.
        val encoded = text.lineSequence()
            .filter { it.isNotBlank() }
            .mapNotNull { line ->
                val fields = line.trimEnd('\r').split(':', limit = 3)
                // 87_384 base64 characters decode to at most 65_538 bytes, near the 65_536-byte
                // limit checked after decoding; length % 4 == 0 matches padded output.
                if (fields.size == 3 && fields[1] in requested &&
                    fields[2].length in 8..87_384 &&
                    fields[2].length % 4 == 0 && fields[2].matches(Regex("[A-Za-z0-9+/]+={0,2}"))
                ) fields[1] to fields[2] else null
            }.toMap()
        // Undecodable entries and data whose first eight bytes are not the PNG signature are left
        // out, so the map may hold fewer packages than requested.
        return encoded.mapNotNull { (packageName, data) ->
            val bytes = runCatching {
                Base64.decode(data, Base64.NO_WRAP)
            }.getOrNull() ?: return@mapNotNull null
            if (bytes.size in 8..65_536 && bytes.take(8).toByteArray()
                    .contentEquals(png)
            ) {
                packageName to bytes
            } else null
        }.toMap()
    }

    fun moveStackToDisplay(displayId: Int, packageName: String): Boolean? {
        require(displayId >= 0)
        // Runs three passes over the stack list. Pass 0 only checks, pass 1 may move a stack, and
        // pass 2 re-checks after the second 250 ms wait.
        repeat(3) { attempt ->
            var currentRoot = -1
            var currentDisplay = -1
            val packages = linkedSetOf<String>()
            var tasks = 0
            // Parses each RootTask or Stack header and the taskId lines under it into one
            // PhoneTask. The group is emitted when the next header appears, and the last group
            // after the loop.
            val roots = buildList {
                runShell(512 * 1024, "am stack list").lineSequence().forEach { line ->
                    val header = Regex("(?:RootTask|Stack) id=(\\d+).*displayId=(\\d+)").find(line)
                    if (header != null) {
                        if (currentRoot >= 0 && currentDisplay >= 0) {
                            add(PhoneTask(currentRoot, currentDisplay, packages.toSet(), tasks))
                        }
                        currentRoot = header.groupValues[1].toInt()
                        currentDisplay = header.groupValues[2].toInt()
                        packages.clear()
                        tasks = 0
                        return@forEach
                    }
                    // Each taskId line counts as one task, and packages come from either the
                    // taskId prefix or the topActivity component on that line.
                    if (line.trim().startsWith("taskId=")) {
                        tasks++
                        Regex("(?:taskId=\\d+:\\s+|topActivity=ComponentInfo\\{)([A-Za-z][A-Za-z0-9_]*(?:\\.[A-Za-z0-9_]+)+)/")
                            .findAll(line).forEach {
                                packages += it.groupValues[1]
                            }
                    }
                }
                if (currentRoot >= 0 && currentDisplay >= 0) {
                    add(PhoneTask(currentRoot, currentDisplay, packages.toSet(), tasks))
                }
            }
            // Null means the output could not be parsed at all, which differs from false, meaning
            // the package never reached the display.
            if (roots.isEmpty()) return null
            if (roots.any { it.displayId == displayId && packageName in it.packages }) return true
            // Only a root holding exactly one task, whose only package is the target, is moved, so
            // stacks that also hold other apps stay where they are.
            val source = roots.firstOrNull {
                it.count == 1 && it.packages == setOf(packageName) &&
                        it.displayId != displayId
            }
            if (attempt == 1) source?.let {
                runShell(
                    8 * 1024,
                    "am display move-stack ${it.rootId} $displayId"
                )
            }
            if (attempt < 2) Thread.sleep(250)
        }
        return false
    }

    fun applyAppWindow(displayId: Int, packageName: String): Boolean {
        // Display 0 is rejected here, unlike moveStackToDisplay, which allows it.
        require(displayId > 0 && packageName.matches(Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z0-9_]+)+")))
        val command = "CLASSPATH=/data/local/tmp/tie-phone-server.jar " +
            "app_process / cn.elrotro.tie.carserver.AppWindow $displayId $packageName"
        val output = runShell(8192, command)
        // Success is reported only when the helper prints the exact APPLIED marker line; other
        // output yields false.
        return output.lineSequence().any { it.trim() == "TIE_APP_WINDOW_V1:APPLIED" }
    }

    fun getIconCatalog(): Map<String, String> {
        val command = "shell:CLASSPATH=/data/local/tmp/tie-phone-server.jar " +
            "app_process / cn.elrotro.tie.carserver.IconCatalog"
        val text = adb.open(command).use {
            val result = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            while (true) {
                val read = it.inputStream.read(buffer)
                if (read < 0) break
                require(result.size() + read <= 1024 * 1024)
                result.write(buffer, 0, read)
            }
            result.toString("UTF-8")
        }
        // Without a 16-hex-digit device identity line the whole catalog is treated as absent.
        val deviceIdentity = Regex("(?m)^TIE_ICON_DEVICE_V1:([0-9a-fA-F]{16})$")
            .find(text)?.groupValues?.get(1) ?: return emptyMap()
        val meta = Regex("(?m)^TIE_ICON_META_V1:([A-Za-z][A-Za-z0-9_]*(?:\\.[A-Za-z0-9_]+)+):(-?[0-9]+):([0-9]+)$")
        // Builds one key per package, e.g. identity 0123456789abcdef with meta line pkg:5:7 gives
        // "0123456789abcdef:pkg:5:7:icon-v1". A repeated package keeps its last line.
        return meta.findAll(text).associate { match ->
            match.groupValues[1] to
                    "$deviceIdentity:${match.groupValues[1]}:${match.groupValues[2]}:" +
                    "${match.groupValues[3]}:icon-v1"
        }
    }

    fun findPackageBounds(displayId: Int, packageName: String): AppViewport? {
        require(displayId > 0)
        var currentDisplay = -1
        var insidePackage = false
        // Walks the dump as a small state machine: a display heading or a "* Hist" line clears the
        // match, and a package line sets it only when both display and package agree.
        runShell(1_048_576, "dumpsys activity activities").lineSequence().forEach { line ->
            AppViewport.displayIdPattern.find(line)?.let {
                currentDisplay = it.groupValues[1].toInt()
                insidePackage = false
            }
            if (line.trim().startsWith("* Hist")) insidePackage = false
            AppViewport.packageNamePattern.find(line)?.let {
                insidePackage = currentDisplay == displayId &&
                        it.groupValues[1] == packageName
            }
            // Bounds are read only from a CurrentConfiguration line inside the matched package's
            // section.
            if (!insidePackage ||
                !line.trim().startsWith("CurrentConfiguration=")
            ) return@forEach
            val numbers = AppViewport.appBoundsPattern.find(line)?.groupValues
                ?.drop(1)?.map { it.toInt() } ?: return@forEach
            val (left, top, right, bottom) = numbers
            // Empty or inverted bounds are skipped, and scanning continues to later entries. The
            // dpi is null when the line has none or it does not parse.
            if (right > left && bottom > top) {
                return AppViewport(
                    Bounds(left, top, right, bottom),
                    AppViewport.dpiPattern.find(line)?.groupValues?.get(1)?.toIntOrNull()
                )
            }
        }
        return null
    }

    fun getTotalMemory(): Long? = adb.open("shell:cat /proc/meminfo").use {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        while (true) {
            val read = it.inputStream.read(buffer)
            if (read < 0) break
            require(out.size() + read <= 65536) { "手机内存信息超限" }
            out.write(buffer, 0, read)
        }
        // Parsing of the MemTotal line is left to QualityPreset; the raw reply is capped at 64
        // KiB.
        QualityPreset.parseMemTotal(out.toString("UTF-8"))
    }

    fun getIpAddresses(): List<String> = adb.open("shell:ip -o -4 addr show").use {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        while (true) {
            val read = it.inputStream.read(buffer)
            if (read < 0) break
            require(out.size() + read <= 65536) { "手机网络信息超限" }
            out.write(buffer, 0, read)
        }
        out.toString("UTF-8").lineSequence()
            .mapNotNull { line -> Regex("(?:\\d+\\.){3}\\d+").find(line)?.value }
            .distinct()
            .toList()
    }

    fun pushServerJar(context: Context) {
        adb.open("sync:").use { stream ->
            stream.outputStream.run {
                // The sync SEND request carries the remote path followed by a comma and a file
                // mode.
                val path = "/data/local/tmp/tie-phone-server.jar,33152".toByteArray(Charsets.US_ASCII)
                write(CheckinCodec.encodeSyncHeader(path.size, "SEND"))
                write(path)
                context.assets.open("tie-phone-server.jar").use { input ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        // Each chunk of up to 64 KiB goes out as its own DATA header followed by
                        // its bytes.
                        write(CheckinCodec.encodeSyncHeader(read, "DATA"))
                        write(buffer, 0, read)
                    }
                }
                // DONE carries the modification time in Unix seconds.
                write(
                    CheckinCodec.encodeSyncHeader(
                        (System.currentTimeMillis() / 1_000).toInt(), "DONE"
                    )
                )
            }
            val input = DataInputStream(stream.inputStream)
            val response = ByteArray(4).also { input.readFully(it) }
            // readInt is big-endian, so reversing the bytes reads the little-endian status word;
            // the mask keeps it unsigned.
            val code = Integer.reverseBytes(input.readInt()).toLong() and 0xffff_fffFL
            // Anything but OKAY becomes an IOException, and an OKAY with a non-zero status fails
            // require.
            if (String(response, Charsets.UTF_8) != "OKAY") throw IOException("手机服务写入失败")
            require(code == 0L)
        }
    }

    /**
     * The flags are tested as a bit: 48 and 16 = 16 selects createDisplay, while 32 and 16 = 0
     * keeps the new-display path.
     */
    companion object {
        /**
         * The Java call form: flags 16 mirrors the phone's own display (the size is unused), 32
         * makes a new virtual display of the given size; a dpi of 0 takes the default.
         */
        @JvmStatic
        fun startSession(shell: DeviceShell, width: Int, height: Int, quality: QualityPreset, dpi: Int, flags: Int): WindowSession =
            shell.startSession(width, height, quality, if (dpi == 0) 160 else dpi, flags and 16 != 0)
    }
}
