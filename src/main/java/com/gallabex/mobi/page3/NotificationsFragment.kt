/*
 * Lets the user pick a document through the system file picker and then read it, convert it to
 * EPUB, or convert it to plain text, with a list of the .txt files already produced shown below
 * the buttons. When the view is created, a background request reads a JSON status, stores it
 * through SharePayed and sets the payed flag. That flag and a click counter kept in
 * SharedPreferences decide whether the open and EPUB buttons go ahead or navigate to the login or
 * payment screen. Each button records its action in actionAfterSelection and then runs the
 * permission explanation, the permission check and the picker; onActivityResult copies the picked
 * content to a temporary file and dispatches on the recorded action.
 */
package com.gallabex.mobi.page3

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bifan.txtreaderlib.main.TxtConfig
import com.bifan.txtreaderlib.ui.HwTxtPlayActivity
import com.longluo.ebookreader.libmobi.LibMobi
import com.gallabex.mobi.R
import com.gallabex.mobi.SharePayed
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import nl.siegmann.epublib.epub.EpubReader
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

class NotificationsFragment : Fragment() {

    /**
     * The permission request and the picker request share this value, so
     * onRequestPermissionsResult and onActivityResult both match on 1.
     */
    private val fileRequestCode = 1
    /**
     * onActivityResult reads it after the picker returns; "open", "convertToEpub" and
     * "convertToTxt" are handled there, and any other value shows the unknown-operation toast.
     */
    private var actionAfterSelection: String = "" // 用于标记选择文件后要执行的操作
    private val PREFS_NAME = "permissions_prefs"
    /**
     * Boolean key in the PREFS_NAME file; once it is true, the explanation dialog is skipped for
     * good.
     */
    private val PREFS_KEY = "has_asked_permission"

    /**
     * Written from the IO coroutine in onCreateView and read by the click handlers; it stays false
     * until that request finishes, so taps made before then take the unpaid branch.
     */
    var payed = false

    private lateinit var fileRecyclerView: RecyclerView
    private lateinit var fileListAdapter: FileListAdapter
    private lateinit var settingButton: Button

    /**
     * Lazy, so requireActivity is not called until the first access, which happens in a click
     * handler after the fragment is attached.
     */
    private val preferences: SharedPreferences by lazy {
        requireActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    }

    /**
     * Number of free opens used so far; returns 0 when the key has never been written.
     */
    private fun getFileButtonCount(): Int {
        return preferences.getInt("fileButtonCount", 0)
    }

    private fun setFileButtonCount(count: Int) {
        preferences.edit().putInt("fileButtonCount", count).apply()
    }

    /**
     * The payment check runs on its own coroutine while the buttons and list are wired, so the
     * view is returned before the check completes.
     */
    @SuppressLint("MissingInflatedId")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_notifications, container, false)

        //判断是否支付了
        val coroutineScope_IO = CoroutineScope(Dispatchers.IO)
        // The IO dispatcher is used because execute() blocks the calling thread until the response
        // arrives.
        coroutineScope_IO.launch {
            val client = OkHttpClient()
            val url = "http://payment.example/panduanzhifu/mobi2.php?channel=vivo"
            val request = Request.Builder()
                .url(url)
                .build()
            try {
                // use closes the response body even when the status check below throws.
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code $response")
                    val responseData = response.body?.string()
                    Log.d("aaa", responseData.toString())

                    // A body without a "status" key makes getString throw JSONException, which is
                    // caught below and leaves payed unchanged.
                    val jsonObject = JSONObject(responseData)
                    val status = jsonObject.getString("status")

                    // Only a "payed" status writes the stored flag and no status clears it, so
                    // once "1" is stored, later checks keep reporting paid.
                    if (status == "payed") {
                        SharePayed.putString("payed", "1", requireContext())
                    }
                    val payed2 = SharePayed.getString("payed",requireContext())
                    Log.d("aaa", payed2.toString())
                    // payed becomes true only when the stored value is exactly "1"; null, blank or
                    // any other value counts as unpaid.
                    if (payed2.isNullOrBlank()||payed2 != "1") {
                        payed = false
                        Log.d("aaa","没付费")
                    } else {
                        payed = true
                        Log.d("aaa","付费了")
                    }

                }
            } catch (e: IOException) {
                // 在子线程，可以做处理
            } catch (e: JSONException) {
                // 在子线程，可以做处理
            }

            //判断是否支付结束
        }



        val selectFileButton = view.findViewById<Button>(R.id.selectFileButton)
        selectFileButton.setOnClickListener {

            // Paid users skip the counter completely and go straight to the permission step.
            if (payed){
                actionAfterSelection = "open" // 设置动作为打开文件
                showPermissionExplanationDialog()
            }else{
                val count = getFileButtonCount()
                // With a counter of 0 or 1, the tap is allowed and the counter becomes 1 or 2; the
                // third tap finds 2 and navigates away. The counter goes up on the tap itself,
                // even if the dialog or picker is then cancelled.
                if (count < 2) {
                    setFileButtonCount(count + 1)
                    actionAfterSelection = "open" // 设置动作为打开文件
                    showPermissionExplanationDialog()
                } else {
                    // 检查是否已登录
                    val sharedPreferences = requireActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    val isLoggedIn = sharedPreferences.getBoolean("isLoggedIn", false)
                    if (isLoggedIn) {
                        // 已登录，跳转到支付页
                        findNavController().navigate(R.id.payFragment)
                    } else {
                        // 未登录，跳转到登录页
                        findNavController().navigate(R.id.loginRegisterFragment)
                    }
                }
            }
        }

        val convertToEpubButton = view.findViewById<Button>(R.id.convertToEpubButton)
        convertToEpubButton.setOnClickListener {

            // EPUB conversion has no free uses; unpaid users are always sent to the payment or
            // login screen.
            if (payed) {
                actionAfterSelection = "convertToEpub"
                showPermissionExplanationDialog()
            }else{
                val sharedPreferences = requireActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                val isLoggedIn = sharedPreferences.getBoolean("isLoggedIn", false)
                if (isLoggedIn) {
                    // 未付费，跳转到支付页
                    findNavController().navigate(R.id.payFragment)
                } else {
                    // 未登录，跳转到登录页
                    findNavController().navigate(R.id.loginRegisterFragment)
                }
            }
        }

        val convertToTxtButton = view.findViewById<Button>(R.id.convertToTxtButton)
        convertToTxtButton.setOnClickListener {
            // Text conversion is checked neither against payed nor against the counter.
            actionAfterSelection = "convertToTxt"
            showPermissionExplanationDialog()
        }

        // 配置 RecyclerView
        fileRecyclerView = view.findViewById(R.id.fileRecyclerView)
        fileRecyclerView.layoutManager = LinearLayoutManager(context)
        // The list is built once from the .txt files present now; convertEpubToTxt replaces this
        // adapter whenever it writes a new file.
        fileListAdapter = FileListAdapter(loadTxtFiles()) { file ->
            openTxtFile(file)
        }
        fileRecyclerView.adapter = fileListAdapter

        settingButton = view.findViewById(R.id.button_setting)
        settingButton.setOnClickListener {
            findNavController().navigate(R.id.settingFragment)
        }

        return view
    }

    /**
     * Slides a yellow banner down from the top of the activity content view, keeps it for 10
     * seconds, slides it back up and removes it from the hierarchy.
     */
    private fun showSlidingNotification() {
        // Get the root view of the activity
        val rootView = requireActivity().window.decorView.findViewById<ViewGroup>(android.R.id.content)

        // Create a TextView for the notification
        val notificationView = TextView(context)
        notificationView.text = "我们需要访问存储权限来选择和处理文件，请允许存储权限。"
        notificationView.setBackgroundColor(Color.parseColor("#FFC107")) // Set a yellow background
        notificationView.setTextColor(Color.BLACK) // Set the text color
        notificationView.gravity = Gravity.CENTER // Center the text
        notificationView.setPadding(16, 16, 16, 16) // Add some padding
        notificationView.textSize = 16f // Set text size

        // Set layout parameters
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.TOP // Position at the top of the screen
        }
        notificationView.layoutParams = layoutParams

        // Add the notification view to the root view
        rootView.addView(notificationView)

        // Animate the notification sliding down
        notificationView.post {
            // Read inside post so the banner has been measured; translating by its negative height
            // places it just above the top edge before it animates in.
            val viewHeight = notificationView.height
            notificationView.translationY = -viewHeight.toFloat()
            notificationView.animate()
                .translationY(0f)
                .setDuration(500)
                .withEndAction {
                    // Remove the notification after 10 seconds
                    notificationView.postDelayed({
                        notificationView.animate()
                            .translationY(-viewHeight.toFloat())
                            .setDuration(500)
                            .withEndAction {
                                rootView.removeView(notificationView)
                            }
                            .start()
                    }, 10000)
                }
                .start()
        }
    }

    /**
     * On the first use, shows the banner and the dialog, and only the confirm button requests the
     * permission; cancelling leaves the flag false, so the next tap shows the dialog again. Once
     * the flag is set, every tap goes straight to the permission check.
     */
    private fun showPermissionExplanationDialog() {
        val prefs: SharedPreferences = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val hasAskedPermission = prefs.getBoolean(PREFS_KEY, false)

        if (!hasAskedPermission) {
            showSlidingNotification()
            AlertDialog.Builder(requireContext())
                .setTitle("权限请求")
                .setMessage("我们需要访问存储权限来选择和处理文件。请允许存储权限。")
                .setPositiveButton("确认") { _, _ ->
                    requestStoragePermission() // 主动请求权限

                    // 更新 SharedPreferences，标记已请求权限
                    val editor = prefs.edit()
                    // The flag is written after the request call returns; the grant result itself
                    // is delivered later to onRequestPermissionsResult.
                    editor.putBoolean(PREFS_KEY, true)
                    editor.apply()
                }
                .setNegativeButton("取消", null)
                .show()
        } else {
            // 直接处理后续操作
            handlePermissionAndSelectFile()
        }
    }

    private fun requestStoragePermission() {
        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), fileRequestCode)
    }

    private fun handlePermissionAndSelectFile() {
        // When context is null the let expression yields null, which never equals
        // PERMISSION_GRANTED, so the denial toast is shown.
        if (context?.let { ContextCompat.checkSelfPermission(it, Manifest.permission.WRITE_EXTERNAL_STORAGE) } == PackageManager.PERMISSION_GRANTED) {
            selectMobiFile()
        } else {
            Toast.makeText(context, "存储权限被拒绝，请在设置中手动开启。", Toast.LENGTH_LONG).show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked because exactly one permission is requested.
        if (requestCode == fileRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            selectMobiFile()
        } else {
            Toast.makeText(context, "存储权限被拒绝", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Any MIME type is accepted; the result comes back to onActivityResult under the same request
     * code.
     */
    private fun selectMobiFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*" // 支持所有文件类型
        }
        startActivityForResult(intent, fileRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a result without a URI returns without any message.
        if (requestCode == fileRequestCode && resultCode == Activity.RESULT_OK) {
            data?.data?.also { uri ->
                val displayName = getFileName(uri)
                // The display name is resolved before this check, through
                // context?.contentResolver, so it falls back to the URI path when no context is
                // attached.
                val context = context ?: return

                val inputStream = context.contentResolver.openInputStream(uri)
                val absolutePath = context.getExternalFilesDir(null)?.absolutePath ?: return
                // Every action gets this copy under a fixed name; the "open" path reads the URI
                // again itself and does not use this copy.
                val tempFile = File(absolutePath, "tempMobiFile.mobi")

                try {
                    inputStream?.use { input ->
                        tempFile.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }

                    when (actionAfterSelection) {
                        "open" -> parseMobiFile(uri, displayName)
                        "convertToEpub" -> convertMobiToEpub(tempFile, displayName)
                        "convertToTxt" -> convertMobiToTxt(tempFile, displayName)
                        else -> Toast.makeText(context, "未知操作", Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    Log.e("NotificationsFragment", "Error processing MOBI file: ${e.message}")
                    Toast.makeText(context, "Error processing MOBI file: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Prefers the provider's DISPLAY_NAME for content URIs and otherwise takes the text after the
     * last slash of the path. For example, "/docs/book.mobi" gives "book.mobi", and a URI with no
     * path gives "unknown". The extension is kept, so the files derived from it are named like
     * "book.mobi.txt".
     */
    private fun getFileName(uri: Uri): String {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = context?.contentResolver?.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    val columnIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    result = it.getString(columnIndex)
                }
            }
        }
        if (result == null) {
            result = uri.path
            val cut = result?.lastIndexOf('/') ?: -1
            if (cut != -1) {
                result = result!!.substring(cut + 1)
            }
        }
        return result ?: "unknown"
    }

    /**
     * Copies the URI into the temporary file and converts it to the fixed "output.epub", then
     * turns that into "<displayName>.txt" and opens it in the reader. The finally block deletes
     * the temporary copy on every outcome, while output.epub stays in place.
     */
    private fun parseMobiFile(uri: Uri, displayName: String) {
        val context = context ?: return
        val inputStream = context.contentResolver.openInputStream(uri)
        val absolutePath = context.getExternalFilesDir(null)?.absolutePath ?: return
        val tempFile = File(absolutePath, "tempMobiFile.mobi")

        try {
            inputStream?.use { input ->
                tempFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }

            val epubFile = File(absolutePath, "output.epub")
            Log.i("NotificationsFragment", "Output EPUB file path: ${epubFile.absolutePath}")

            if (tempFile.exists()) {
                Log.i("NotificationsFragment", "Temporary MOBI file exists.")
            } else {
                Log.e("NotificationsFragment", "Temporary MOBI file does not exist.")
            }

            // Deleting first makes the existence checks after conversion describe this run and not
            // a file left by an earlier one.
            if (epubFile.exists()) {
                epubFile.delete()
                Log.i("NotificationsFragment", "Deleted existing EPUB file before conversion.")
            }

            val ret = LibMobi.convertToEpub(tempFile.absolutePath, epubFile.absolutePath)

            // 转换后可能生成名称重复的文件，将其改回预期名称
            val correctlyNamedEpubFile = File(absolutePath, "output.epuboutput.epub")
            // The rename runs before the existence checks, so they and the success branch see the
            // expected name.
            if (correctlyNamedEpubFile.exists()) {
                correctlyNamedEpubFile.renameTo(epubFile)
                Log.i("NotificationsFragment", "Renamed incorrectly named file to: ${epubFile.absolutePath}")
            }

            if (epubFile.exists()) {
                Log.i("NotificationsFragment", "EPUB file exists after conversion.")
            } else {
                Log.e("NotificationsFragment", "EPUB file does not exist after conversion.")
            }

            // Success needs both a return value of 0 and the file present; a 0 return with no file
            // still ends in the not-found toast.
            if (ret == 0) {
                Log.i("NotificationsFragment", "EPUB file saved at: ${epubFile.absolutePath}")

                if (epubFile.exists()) {
                    Log.i("NotificationsFragment", "EPUB file size: ${epubFile.length()} bytes")
                    val txtFile = File(absolutePath, "$displayName.txt")
                    // convertEpubToTxt rethrows IOException, so a failed extraction skips
                    // openTxtFile and reaches the catch below.
                    convertEpubToTxt(epubFile, txtFile)
                    openTxtFile(txtFile)
                } else {
                    Log.e("NotificationsFragment", "EPUB file not found after conversion.")
                    Toast.makeText(context, "EPUB file not found after conversion.", Toast.LENGTH_LONG).show()
                }
            } else {
                Log.e("NotificationsFragment", "Failed to convert MOBI file.")
                Toast.makeText(context, "Failed to convert MOBI file.", Toast.LENGTH_LONG).show()
            }

        } catch (e: Exception) {
            Log.e("NotificationsFragment", "Error processing MOBI file: ${e.message}")
            Toast.makeText(context, "Error processing MOBI file: ${e.message}", Toast.LENGTH_LONG).show()
        } finally {
            tempFile.delete()
        }
    }

    /**
     * Writes "<displayName>.epub" next to the other outputs, for example "book.mobi.epub", and
     * reports success only when the converter returns 0.
     */
    private fun convertMobiToEpub(mobiFile: File, displayName: String) {
        val context = context ?: return
        val absolutePath = context.getExternalFilesDir(null)?.absolutePath ?: return
        val epubFile = File(absolutePath, "$displayName.epub")

        if (epubFile.exists()) {
            epubFile.delete()
            Log.i("NotificationsFragment", "Deleted existing EPUB file before conversion.")
        }

        val ret = LibMobi.convertToEpub(mobiFile.absolutePath, epubFile.absolutePath)

        if (ret == 0) {
            Log.i("NotificationsFragment", "EPUB file saved at: ${epubFile.absolutePath}")
            Toast.makeText(context, "转换成功，请在文件管理中查看文件", Toast.LENGTH_LONG).show()
        } else {
            Log.e("NotificationsFragment", "Failed to convert MOBI file.")
            Toast.makeText(context, "MOBI 转 EPUB 失败", Toast.LENGTH_LONG).show()
        }
    }

    private fun convertMobiToTxt(mobiFile: File, displayName: String) {
        val context = context ?: return
        val absolutePath = context.getExternalFilesDir(null)?.absolutePath ?: return
        // The intermediate EPUB uses the same name that convertMobiToEpub uses, so running either
        // action replaces the other's EPUB, and it is kept after the text is written.
        val epubFile = File(absolutePath, "$displayName.epub")
        val txtFile = File(absolutePath, "$displayName.txt")

        if (epubFile.exists()) {
            epubFile.delete()
            Log.i("NotificationsFragment", "Deleted existing EPUB file before conversion.")
        }

        val ret = LibMobi.convertToEpub(mobiFile.absolutePath, epubFile.absolutePath)

        // Unlike convertMobiToEpub, this branch also requires the EPUB to exist before extracting
        // text.
        if (ret == 0 && epubFile.exists()) {
            Log.i("NotificationsFragment", "EPUB file saved at: ${epubFile.absolutePath}")
            convertEpubToTxt(epubFile, txtFile)
            Toast.makeText(context, "MOBI 转 TXT 成功", Toast.LENGTH_LONG).show()
        } else {
            Log.e("NotificationsFragment", "Failed to convert MOBI file.")
            Toast.makeText(context, "MOBI 转 TXT 失败", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Writes every resource in book.contents, decoded as UTF-8, into one text file, with a blank
     * line after each resource. The order of the replacements matters: br tags become newlines
     * first, then </p> becomes a blank line, then every remaining tag is removed. For example,
     * "<p>a<br/>b</p>" becomes "a\nb\n\n", and the separator follows it.
     */
    private fun convertEpubToTxt(epubFile: File, txtFile: File) {
        try {
            val epubReader = EpubReader()
            val book = epubFile.inputStream().use { epubReader.readEpub(it) }

            txtFile.outputStream().writer().use { writer ->
                for (resource in book.contents) {
                    val content = String(resource.data, StandardCharsets.UTF_8)
                    // 替换 <br> 标签为换行符，并清除其他 HTML 标签
                    val formattedContent = content
                        .replace("<br\\s*/?>".toRegex(), "\n") // 将 <br/> 和 <br> 替换为换行符
                        .replace("</p>", "\n\n") // 在段落结束后添加换行符
                        .replace("<[^>]*>".toRegex(), "") // 清除其他 HTML 标签
                    writer.write(formattedContent)
                    writer.write("\n\n") // 在每个内容之间添加空行
                }
            }

            Log.i("NotificationsFragment", "TXT file saved at: ${txtFile.absolutePath}")

            // 更新 RecyclerView 内容
            fileListAdapter = FileListAdapter(loadTxtFiles()) { file ->
                openTxtFile(file)
            }
            fileRecyclerView.adapter = fileListAdapter

        } catch (e: IOException) {
            Log.e("NotificationsFragment", "Error converting EPUB to TXT: ${e.message}")
            // The exception is rethrown after logging, so the callers' catch blocks show the error
            // toast.
            throw e
        }
    }


    private fun loadTxtFiles(): List<File> {
        val context = context ?: return emptyList()
        val directory = context.getExternalFilesDir(null) ?: return emptyList()
        // Lists only the top level of the app's external files directory, keeping names that end
        // in ".txt"; a null result from listFiles gives an empty list.
        return directory.listFiles { _, name -> name.endsWith(".txt") }?.toList() ?: emptyList()
    }

    /**
     * The page-mode setting is saved before the reader is launched so the reader picks it up for
     * this file.
     */
    private fun openTxtFile(file: File) {
        // 确保横向显示
        val isOnVerticalPageMode = false

        // 调用保存方法
        TxtConfig.saveIsOnVerticalPageMode(context, isOnVerticalPageMode)
        // 传递文件路径给 HwTxtPlayActivity
        HwTxtPlayActivity.loadTxtFile(context, file.absolutePath)
    }

    /**
     * Holds a fixed list with no update methods; the fragment refreshes it by replacing the whole
     * adapter.
     */
    inner class FileListAdapter(
        private val files: List<File>,
        private val onFileClick: (File) -> Unit
    ) : RecyclerView.Adapter<FileListAdapter.FileViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_file, parent, false)
            return FileViewHolder(view)
        }

        override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
            val file = files[position]
            holder.bind(file, onFileClick)
        }

        override fun getItemCount(): Int = files.size

        inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val textView: TextView = itemView.findViewById(R.id.fileNameTextView)

            fun bind(file: File, onFileClick: (File) -> Unit) {
                // 去掉文件后缀
                val displayName = file.name.replace(".txt", "")
                textView.text = displayName
                // The click passes the File object itself, not the shortened name, so the reader
                // receives the full path.
                itemView.setOnClickListener {
                    onFileClick(file)
                }
            }
        }
    }


}
