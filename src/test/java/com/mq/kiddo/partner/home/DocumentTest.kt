/*
 * Drives the documents feature under Robolectric against the test backend. A signed-in user opens
 * the documents screen from the home tab, walks its folders, ticks and downloads files, and opens,
 * shares or deletes them from the detail and my-downloads screens. Every test starts from
 * documents(), which waits until the root folder lists its four entries. The row helpers find file
 * rows by their label text and skip the header row, which has no label. Downloads land in the
 * downloads folder, so assertions about files read that folder directly.
 */
package com.mq.kiddo.partner.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.mq.kiddo.partner.AppTest
import com.mq.kiddo.partner.answers
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.open
import com.mq.kiddo.partner.toast
import com.mq.kiddo.partner.ui.document.activity.DocumentListActivity
import com.mq.kiddo.partner.ui.document.activity.FileDetailActivity
import com.mq.kiddo.partner.ui.document.activity.MyDownloadActivity
import com.mq.kiddo.partner.ui.document.bean.FileListBean
import com.mq.kiddo.partner.ui.document.viewmodel.DocumentListViewModel
import com.mq.kiddo.partner.util.AliyunDownloadFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DocumentTest : AppTest() {

    /**
     * A getter, so the path is worked out again on each use, against the application of the
     * running test rather than one captured earlier.
     */
    private val downloads get() = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "addol/10070")

    @Before
    fun storageAllowed() {
        // Both grants are given before each test so the app's storage permission check passes
        // before it writes a download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** The documents screen, opened from the home tab's entry. */
    private fun documents(): DocumentListActivity {
        signIn("13800000070")
        val (main, home) = homeTab()
        val entry = home.requireView().findViewById<View>(R.id.tv_home_document)
        // The entry is clicked only once it shows, because a click on a hidden entry would start
        // nothing.
        waitFor { entry.visibility == View.VISIBLE }
        entry.performClick()
        // The documents screen is built from the intent that the tap on the home entry started.
        val docs = open(DocumentListActivity::class.java, started(main, DocumentListActivity::class.java))
        // The root folder holds four entries: two folders and two files, as the first test lists
        // them.
        waitFor { names(docs, R.id.rv_file).size == 4 }
        return docs
    }

    /** The file rows shown (the header row has no label). */
    private fun files(screen: Activity, list: Int) = rows(screen.findViewById<RecyclerView>(list)).filter { it.findViewById<View>(R.id.tvLabel) != null }

    /**
     * Returns the labels in the order the rows appear, so list comparisons also check the order.
     */
    private fun names(screen: Activity, list: Int) = files(screen, list).map { it.findViewById<TextView>(R.id.tvLabel).text.toString() }

    /**
     * single throws when no row, or more than one row, carries the name, so a missing or
     * duplicated file fails the test.
     */
    private fun row(screen: Activity, list: Int, name: String) = files(screen, list).single { it.findViewById<TextView>(R.id.tvLabel).text.toString() == name }

    /**
     * Clicks the row's check icon, which ticks the file if it is unticked and unticks it if it is
     * ticked.
     */
    private fun tick(screen: Activity, list: Int, name: String) = row(screen, list, name).findViewById<ImageView>(R.id.ic_download_check).performClick()

    /** The app that takes the share reads the downloaded file through the app's provider, with the read grant. */
    private fun assertSharesFile(share: Intent, name: String) {
        // The double bang makes a share without a stream extra fail here rather than later.
        val stream = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.mq.kiddo.partner.fileprovider", stream.authority)
        // Without the read grant, the receiving app could not open the provider's address.
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading through the content resolver checks that the provider maps the address back to
        // the same file in downloads, byte for byte as text.
        assertEquals(File(downloads, name).readText(), RuntimeEnvironment.getApplication().contentResolver.openInputStream(stream)!!.reader().readText())
    }

    /**
     * Only VISIBLE counts as shown; both INVISIBLE and GONE count as hidden.
     */
    private fun shown(screen: Activity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    /** Selects every file of the folder and downloads them; waits for them in the user's folder. */
    private fun downloadAll(docs: DocumentListActivity, vararg names: String) {
        docs.findViewById<View>(R.id.tv_all).performClick()
        docs.findViewById<View>(R.id.ll_download).performClick()
        // Waits until each named file exists and the "PROGRESS" fragment has gone, so the
        // downloads have finished and their progress dialog has closed.
        waitFor { names.all { File(downloads, it).exists() } && docs.supportFragmentManager.findFragmentByTag("PROGRESS") == null }
    }

    @Test
    fun foldersAreWalkedAndAFileOpensItsDetail() {
        val docs = documents()
        // The root request names the top folder by itself.
        assertEquals("官方资料", backend.lastBody("api/file/queryFileByPath")!!["fileName"].asString)
        assertEquals(listOf("品牌介绍", "培训资料", "合作协议.pdf", "价格表.xlsx"), names(docs, R.id.rv_file))
        row(docs, R.id.rv_file, "品牌介绍").performClick()
        // Opening a folder lists its own two entries in place of the root's four.
        waitFor { names(docs, R.id.rv_file) == listOf("品牌手册.pdf", "历年活动") }
        // A nested folder is requested by its path, with the folder names joined by "/".
        assertEquals("官方资料/品牌介绍", backend.lastBody("api/file/queryFileByPath")!!["fileName"].asString)
        assertEquals("品牌介绍", docs.findViewById<TextView>(R.id.tv_download_title).text.toString())
        // a folder with nothing in it shows the empty view; back returns to its parent
        row(docs, R.id.rv_file, "历年活动").performClick()
        waitFor { shown(docs, R.id.ll_empty_download) }
        assertFalse(shown(docs, R.id.cl_download_list))
        docs.findViewById<View>(R.id.iv_back).performClick()
        // Back inside a sub-folder lists the parent again rather than closing the screen.
        waitFor { names(docs, R.id.rv_file).size == 2 }
        assertEquals("品牌介绍", docs.findViewById<TextView>(R.id.tv_download_title).text.toString())
        row(docs, R.id.rv_file, "品牌手册.pdf").performClick()
        // The detail screen receives the row's FileListBean under "FILE", and key is the object's
        // key in the store.
        val file = started(docs, FileDetailActivity::class.java).getSerializableExtra("FILE") as FileListBean
        assertEquals("docs/brand/manual.pdf", file.key)
        docs.findViewById<View>(R.id.iv_back).performClick()
        waitFor { names(docs, R.id.rv_file).size == 4 }
        assertEquals("官方资料", docs.findViewById<TextView>(R.id.tv_download_title).text.toString())
        docs.findViewById<View>(R.id.iv_back).performClick()
        // Back at the root folder finishes the screen.
        assertTrue(docs.isFinishing)
    }

    @Test
    fun selectAllAfterTickingByHandKeepsEachFileOnce() {
        val docs = documents()
        tick(docs, R.id.rv_file, "合作协议.pdf")
        // With one file ticked, the bottom bar shows and sharing is on.
        assertTrue(shown(docs, R.id.ll_download_bottom) && docs.findViewById<View>(R.id.ll_download_share).isEnabled)
        docs.findViewById<View>(R.id.tv_all).performClick()
        // After select all, the button reads 取消, so a second tap clears the selection.
        assertEquals("取消", docs.findViewById<TextView>(R.id.tv_all).text.toString())
        // With both files selected sharing is off; it is on only while one file is ticked.
        assertFalse(docs.findViewById<View>(R.id.ll_download_share).isEnabled)
        // unticking the hand-ticked file leaves only the other one selected
        tick(docs, R.id.rv_file, "合作协议.pdf")
        assertTrue(docs.findViewById<View>(R.id.ll_download_share).isEnabled)
        docs.findViewById<View>(R.id.ll_download).performClick()
        waitFor { File(downloads, "价格表.xlsx").exists() && docs.supportFragmentManager.findFragmentByTag("PROGRESS") == null }
        assertEquals("PK 价格表 2026", File(downloads, "价格表.xlsx").readText())
        // Only the file still ticked was downloaded; the unticked one is not in the folder.
        assertEquals(listOf("价格表.xlsx"), downloads.list()!!.toList())
        // the one file left selected, now downloaded, is shared at once
        docs.findViewById<View>(R.id.ll_download_share).performClick()
        // The share intent arrives wrapped as EXTRA_INTENT inside the started intent.
        val share = shadowOf(docs).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertSharesFile(share, "价格表.xlsx")
    }

    @Test
    fun fileDetailDownloadsCancelsAndOpens() {
        val docs = documents()
        row(docs, R.id.rv_file, "合作协议.pdf").performClick()
        val detail = open(FileDetailActivity::class.java, started(docs, FileDetailActivity::class.java))
        val button = detail.findViewById<TextView>(R.id.tv_download_btn)
        // Counts the answers to the view model's sksToken, so the test can wait for the token that
        // was asked for before the cancel.
        val tokens = answers(ViewModelProvider(detail)[DocumentListViewModel::class.java].sksToken)
        assertEquals("合作协议.pdf", detail.findViewById<TextView>(R.id.tv_file_name).text.toString())
        button.performClick()
        // During a download the same button reads 取消下载 and cancels it.
        assertEquals("取消下载", button.text.toString())
        // cancelled at once, as a rule while the token is still on its way
        button.performClick()
        assertEquals("立即下载", button.text.toString())
        assertFalse(shown(detail, R.id.circleProgressView))
        assertFalse(File(downloads, "合作协议.pdf").exists())
        // the token that was on its way starts no download after the cancel (one it started before is cancelled)
        waitFor { tokens() == 1 }
        // The lazy property's backing field is named with the $delegate suffix, and its value is
        // the AliyunDownloadFile the screen uses. Its private task field is read through
        // reflection.
        val download = (detail.javaClass.getDeclaredField("aliyunDownloadFile\$delegate").apply { isAccessible = true }.get(detail) as Lazy<*>).value
        val task = AliyunDownloadFile::class.java.getDeclaredField("task").apply { isAccessible = true }.get(download) as OSSAsyncTask<*>?
        assertTrue(task == null || task.isCanceled)
        assertEquals("立即下载", button.text.toString())
        // a new tap downloads the file, which then opens
        button.performClick()
        waitFor { button.text.toString() == "打开" }
        // Two token requests were made, one for each tap that began a download.
        assertEquals(2, backend.received("api/oss/queryStsToken").size)
        // The finished download holds exactly the stored object's text.
        assertEquals("%PDF-1.4 看朵合伙人合作协议", File(downloads, "合作协议.pdf").readText())
        button.performClick()
        val view = shadowOf(detail).nextStartedActivity
        // Opening a downloaded PDF starts a view intent typed by the file's extension, with an
        // address from the app's provider.
        assertEquals(Intent.ACTION_VIEW to "application/pdf", view.action to view.type)
        assertEquals("com.mq.kiddo.partner.fileprovider", view.data!!.authority)
    }

    @Test
    fun aFileMissingFromTheObjectStoreSaysSo() {
        val docs = documents()
        row(docs, R.id.rv_file, "培训资料").performClick()
        waitFor { names(docs, R.id.rv_file) == listOf("新人培训.pdf") }
        row(docs, R.id.rv_file, "新人培训.pdf").performClick()
        val detail = open(FileDetailActivity::class.java, started(docs, FileDetailActivity::class.java))
        detail.findViewById<View>(R.id.tv_download_btn).performClick()
        // A file with no object in the store ends the download with this toast.
        toast("文件不存在")
        assertFalse(File(downloads, "新人培训.pdf").exists())
    }

    @Test
    fun myDownloadsListsSharesOpensAndDeletes() {
        val docs = documents()
        downloadAll(docs, "合作协议.pdf", "价格表.xlsx")
        (rows(docs.findViewById(R.id.rv_file))[0] as ViewGroup).getChildAt(0).performClick() // the header
        val mine = open(MyDownloadActivity::class.java, started(docs, MyDownloadActivity::class.java))
        // Compared as a set, because this screen's order is not asserted.
        assertEquals(setOf("合作协议.pdf", "价格表.xlsx"), names(mine, R.id.rv_download).toSet())
        mine.findViewById<View>(R.id.tv_all).performClick()
        // Selecting both files turns sharing off, as on the documents screen.
        assertFalse(mine.findViewById<View>(R.id.ll_download_share).isEnabled)
        // Unticking 价格表.xlsx leaves only 合作协议.pdf selected, and that is the file shared below.
        tick(mine, R.id.rv_download, "价格表.xlsx")
        mine.findViewById<View>(R.id.ll_download_share).performClick()
        val share = shadowOf(mine).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", share.type)
        assertSharesFile(share, "合作协议.pdf")
        row(mine, R.id.rv_download, "价格表.xlsx").performClick()
        val detail = open(FileDetailActivity::class.java, started(mine, FileDetailActivity::class.java))
        // A detail opened for a file that is already downloaded offers 打开 at once.
        assertEquals("打开", detail.findViewById<TextView>(R.id.tv_download_btn).text.toString())

        // Delete removes the one file still selected, both from the list and from the folder.
        mine.findViewById<View>(R.id.ll_delete).performClick()
        assertEquals(listOf("价格表.xlsx"), names(mine, R.id.rv_download))
        assertFalse(File(downloads, "合作协议.pdf").exists())
        mine.findViewById<View>(R.id.tv_all).performClick()
        mine.findViewById<View>(R.id.ll_delete).performClick()
        // With every file deleted, the empty view shows and the folder has nothing left in it.
        assertTrue(shown(mine, R.id.ll_empty_download))
        assertEquals(0, downloads.list()!!.size)
    }
}
