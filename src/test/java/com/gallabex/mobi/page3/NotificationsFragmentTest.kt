/*
 * Robolectric tests that launch MainActivity and drive NotificationsFragment, the nav host's first
 * child. They tap its buttons, answer the file picker with sample books copied from test
 * resources, and check the books written to the app's external files directory, the toasts, the
 * navigation destination and the reader intent. Preference keys steer the fragment's gates:
 * has_asked_permission, isLoggedIn and fileButtonCount. Book files and the permission flag are set
 * before start(), so the list and the first tap see them. Every helper but allowStorage needs
 * start() to have run first.
 */
package com.gallabex.mobi.page3

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.bifan.txtreaderlib.ui.HwTxtPlayActivity
import com.gallabex.mobi.MainActivity
import com.gallabex.mobi.R
import com.gallabex.mobi.SharePayed
import java.io.File
import nl.siegmann.epublib.epub.EpubReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationsFragmentTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Converted books land here as <name>.txt or <name>.epub. The !! fails the test at
     * construction if Robolectric gives no external files directory.
     */
    private val booksDir = app.getExternalFilesDir(null)!!
    /**
     * Assigned only by start(), so a helper that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity

    private fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun navHost() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /**
     * fragments[0] is cast without a check, so this throws if the nav host's first child is not a
     * NotificationsFragment. The tests call it only before navigating away.
     */
    private fun fragment() = navHost().childFragmentManager.fragments[0] as NotificationsFragment

    private fun tap(id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        // Runs work the click posted to the main looper, such as navigation or a dialog, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun listedNames(): Set<String> {
        val list = activity.findViewById<RecyclerView>(R.id.fileRecyclerView)!!
        // Only attached rows are read, and each is cast to TextView. The names carry no .txt
        // suffix, so river.mobi.txt on disk shows as river.mobi.
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }.toSet()
    }

    /** Storage permission granted and already asked for: a tap goes straight to the picker. */
    private fun allowStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // commit() writes synchronously, so the flag is stored before the next tap reads it.
        app.getSharedPreferences("permissions_prefs", Context.MODE_PRIVATE).edit().putBoolean("has_asked_permission", true).commit()
    }

    /** Answers the picker that the last tap opened with a copy of the sample book. */
    private fun pick(sample: String) {
        // Takes the next intent started for a result off the queue; the .intent call throws if
        // nothing was started.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val book = File(app.cacheDir, sample)
        // The sample is read from the test classpath root and copied to a real file, so the result
        // can carry a file Uri.
        javaClass.getResourceAsStream("/$sample")!!.use { input -> book.outputStream().use { input.copyTo(it) } }
        // Delivers RESULT_OK with the book's Uri to whatever started the picker intent.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(book)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertReaderOpened(book: File) {
        val reader = shadowOf(activity).nextStartedActivity
        // The reader is started with startActivity, not for a result. It must name
        // HwTxtPlayActivity and pass the book's absolute path under FILE_PATH.
        assertEquals(HwTxtPlayActivity::class.java.name, reader.component!!.className)
        assertEquals(book.absolutePath, reader.getStringExtra(HwTxtPlayActivity.FILE_PATH))
    }

    /** Unpaid, a tap on [buttonId] goes to the login page, or to the pay page once logged in. */
    private fun assertGate(buttonId: Int) {
        tap(buttonId)
        // Not logged in, the first tap leads to the login page.
        assertEquals(R.id.loginRegisterFragment, navHost().navController.currentDestination!!.id)
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("isLoggedIn", true).commit()
        // Returns to the fragment so the second tap hits its button again, now with isLoggedIn
        // true.
        navHost().navController.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()
        tap(buttonId)
        assertEquals(R.id.payFragment, navHost().navController.currentDestination!!.id)
        // Null means neither gated tap opened the picker, so pickers opened earlier in a test must
        // already have been taken off the queue.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun startShowsButtonsAndConvertedBooksUnpaid() {
        File(booksDir, "river.mobi.txt").writeText("river")
        File(booksDir, "garden.mobi.txt").writeText("garden")
        // Storing "1" under payed before start() is still expected to leave the fragment's payed
        // flag false.
        SharePayed.putString("payed", "1", app)
        start()
        for (id in listOf(R.id.selectFileButton, R.id.convertToEpubButton, R.id.convertToTxtButton, R.id.button_setting)) {
            assertTrue(activity.findViewById<Button>(id)!!.text.isNotBlank())
        }
        assertEquals(setOf("river.mobi", "garden.mobi"), listedNames())
        assertFalse(fragment().payed)
    }

    @Test
    fun convertToTxtWritesBookOrToastsFailure() {
        allowStorage()
        start()
        tap(R.id.convertToTxtButton)
        pick("river.mobi")
        val text = File(booksDir, "river.mobi.txt").readText()
        for (line in listOf("Chapter One", "The river ran past the old mill.", "Chapter Two", "the wheel turned again.")) {
            assertTrue(line, text.contains(line))
        }
        // No "<" anywhere means the book's markup was stripped rather than copied.
        assertFalse(text.contains("<"))
        // booksDir started empty, so the list now holds just the new book.
        assertEquals(setOf("river.mobi"), listedNames())
        assertEquals("MOBI 转 TXT 成功", ShadowToast.getTextOfLatestToast())

        tap(R.id.convertToTxtButton)
        // notabook.mobi is not a readable MOBI, so the failure toast shows and no .txt is left
        // behind.
        pick("notabook.mobi")
        assertEquals("MOBI 转 TXT 失败", ShadowToast.getTextOfLatestToast())
        assertFalse(File(booksDir, "notabook.mobi.txt").exists())
    }

    @Test
    fun openConvertsBookAndOpensReader() {
        allowStorage()
        start()
        tap(R.id.selectFileButton)
        pick("garden.mobi")
        val book = File(booksDir, "garden.mobi.txt")
        assertTrue(book.readText().isNotBlank())
        // Opening converts the pick to TXT first, then hands that file to the reader.
        assertReaderOpened(book)
    }

    @Test
    fun openIsFreeTwiceThenGoesToLoginOrPay() {
        allowStorage()
        start()
        repeat(2) {
            tap(R.id.selectFileButton)
            // The picker is left unanswered, so the counter rises on the tap itself, not on a
            // finished conversion. Taking the intent here also empties the queue for assertGate's
            // null check.
            assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivityForResult.intent.action)
        }
        assertEquals(2, app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getInt("fileButtonCount", 0))
        // With the count at 2, the third tap is gated.
        assertGate(R.id.selectFileButton)
    }

    @Test
    fun convertToEpubIsForPaidUsersOnly() {
        allowStorage()
        start()
        // EPUB conversion is gated from the first tap, with no free uses.
        assertGate(R.id.convertToEpubButton)
    }

    @Test
    fun convertToEpubWhenPaidWritesEpubOrToastsFailure() {
        allowStorage()
        start()
        // payed is set on the fragment directly, skipping the gate, so the tap opens the picker.
        fragment().payed = true
        tap(R.id.convertToEpubButton)
        pick("river.mobi")
        val book = EpubReader().readEpub(File(booksDir, "river.mobi.epub").inputStream())
        // The EPUB is read back with epublib. The check passes if any content resource's bytes,
        // decoded in the default charset, hold the sentence.
        assertTrue(book.contents.any { String(it.data).contains("The river ran past the old mill.") })
        assertEquals("转换成功，请在文件管理中查看文件", ShadowToast.getTextOfLatestToast())

        tap(R.id.convertToEpubButton)
        pick("notabook.mobi")
        assertEquals("MOBI 转 EPUB 失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tappingBookOpensReader() {
        // No allowStorage here, because opening a listed book needs no storage permission. It is
        // the only file, so it is row 0.
        val book = File(booksDir, "river.mobi.txt").apply { writeText("river") }
        start()
        activity.findViewById<RecyclerView>(R.id.fileRecyclerView)!!.getChildAt(0).performClick()
        assertReaderOpened(book)
    }

    @Test
    fun settingsButtonOpensSettings() {
        start()
        tap(R.id.button_setting)
        assertEquals(R.id.settingFragment, navHost().navController.currentDestination!!.id)
    }

    @Test
    fun storagePermissionIsExplainedRequestedAndChecked() {
        val asked = app.getSharedPreferences("permissions_prefs", Context.MODE_PRIVATE)
        start()
        // One pass grants and one denies. Each pass resets has_asked_permission so the explanation
        // dialog shows again.
        for (granted in listOf(true, false)) {
            asked.edit().putBoolean("has_asked_permission", false).commit()
            tap(R.id.convertToTxtButton)
            val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
            // Checks that some direct child of the activity's content view is a TextView with the
            // explanation text.
            assertTrue((0 until content.childCount).any {
                (content.getChildAt(it) as? TextView)?.text == "我们需要访问存储权限来选择和处理文件，请允许存储权限。"
            })
            // Accepting the dialog is what sends the permission request.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
            assertTrue(asked.getBoolean("has_asked_permission", false))
            val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // The result is fed straight to the activity with the request's own code and
            // permission list.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
            if (granted) {
                assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivityForResult.intent.action)
            } else {
                assertEquals("存储权限被拒绝", ShadowToast.getTextOfLatestToast())
            }
        }
        // has_asked_permission is now true and grantPermissions was never called in this test.
        // This tap therefore takes the already-refused path: a toast pointing to settings and no
        // picker.
        tap(R.id.convertToTxtButton)
        assertEquals("存储权限被拒绝，请在设置中手动开启。", ShadowToast.getTextOfLatestToast())
        // The ?. chain lets this pass when no activity was started at all.
        assertNotEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivityForResult?.intent?.action)
    }
}
