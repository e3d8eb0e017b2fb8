// Stand-in for the LibMobi MOBI converter library, which no registry here serves. It hands the work on
// to Debian's libmobi-tools: `mobitool -e -o DIR FILE` writes DIR/<FILE's base name>.epub.
package com.longluo.ebookreader.libmobi

import java.io.File
import java.nio.file.Files

object LibMobi {

    /** Converts the MOBI file at [mobiPath] to an EPUB at [epubPath]; 0 on success. */
    fun convertToEpub(mobiPath: String, epubPath: String): Int {
        val outDir = Files.createTempDirectory("mobitool").toFile()
        try {
            val process = ProcessBuilder("mobitool", "-e", "-o", outDir.absolutePath, mobiPath)
                .redirectErrorStream(true).start()
            process.inputStream.readBytes()
            val ret = process.waitFor()
            if (ret != 0) return ret
            val epub = File(outDir, File(mobiPath).nameWithoutExtension + ".epub")
            if (!epub.exists()) return 1
            epub.copyTo(File(epubPath), overwrite = true)
            return 0
        } finally {
            outDir.deleteRecursively()
        }
    }
}
