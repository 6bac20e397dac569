/*
 * Searches one of two paged lists, clients or intention users, chosen by the "page_from" extra,
 * and keeps a separate keyword history for each mode in MMKV. initView picks the adapter and
 * history key, wires the clicks and the history tags, and observes two view model results.
 * search() and the load-more listeners send currentPage, pageSize and the trimmed query; the
 * observers replace the list on page 1 and append on later pages. currentPage is shared state:
 * text edits and clearing reset it to 1, load more raises it, and a failed client request lowers
 * it. The keywords list is the same instance the tag adapter shows, so it is changed in place and
 * then refresh() is called.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mq.kiddo.common.dialog.ConfirmDialog
import com.mq.kiddo.mall.utils.clickWithTrigger
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.ClientEntity
import com.mq.kiddo.partner.entity.MyClientRequestBody
import com.mq.kiddo.partner.ui.main.manage.adapter.ClientSearchTagAdapter
import com.mq.kiddo.partner.ui.main.manage.adapter.MyClientAdapter
import com.mq.kiddo.partner.ui.main.manage.adapter.MyIntentionUserAdapter
import com.mq.kiddo.partner.ui.main.manage.viewmodel.ClientSearchViewModel
import com.mq.kiddo.partner.util.MMKVUtil
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.SoftInputUtil
import com.mq.kiddo.partner.widget.tag.TagFlowLayout

class ClientSearchActivity : BaseVMActivity<ClientSearchViewModel>() {
    private lateinit var confirmDialog: ConfirmDialog
    /**
     * Search history, newest first. After initTag it is the same list object the tag adapter
     * renders, so code mutates it rather than reassigning it.
     */
    private var keywords: MutableList<String> = mutableListOf()
    private lateinit var tagAdapter: ClientSearchTagAdapter
    /**
     * MMKV key for the history; initView switches it so each mode keeps its own history.
     */
    private var KEY = KEY_MY_CLIENT
    /**
     * One-based page for the next request. Page 1 replaces the adapter contents and later pages
     * append.
     */
    private var currentPage = 1
    /**
     * Also the threshold for the last page: a reply shorter than 20 ends load more.
     */
    private var pageSize = 20
    var mPageFrom: String = ""
    private lateinit var myIntentionUserAdapter: MyIntentionUserAdapter
    private lateinit var mClientsAdapter: MyClientAdapter

    override fun layoutRes(): Int {
        return R.layout.activity_intention_search
    }

    override fun viewModelClass(): Class<ClientSearchViewModel> {
        return ClientSearchViewModel::class.java
    }

    override fun onResume() {
        super.onResume()
        // Reloads the history every time the screen comes back, for example after returning from
        // MyClientDetailActivity. This uses tagAdapter, so initTag must already have run.
        this.refreshSearchHistoryKeywords()
        findViewById<EditText>(R.id.edt_search).requestFocus()
        SoftInputUtil.showSoftInput(findViewById<EditText>(R.id.edt_search))
        // Puts the cursor after any existing text.
        findViewById<EditText>(R.id.edt_search)
            .setSelection(findViewById<EditText>(R.id.edt_search).text.toString().length)
    }

    override fun initView() {
        super.initView()
        // A missing extra becomes the string "null", which matches neither mode, so neither
        // adapter is created.
        mPageFrom = intent.getStringExtra("page_from").toString()
        if (mPageFrom == MY_CLIENT) {
            KEY = KEY_MY_CLIENT
            findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(this)
            mClientsAdapter = MyClientAdapter(mutableListOf())
            mClientsAdapter.loadMoreModule.apply {
                setOnLoadMoreListener {
                    currentPage++
                    requireMyClients()
                }
            }
            // With false, load more does not fire while the first page is too short to fill the
            // list.
            mClientsAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
            mClientsAdapter.onClientClickListener = (object : MyClientAdapter.OnClientClickListener {
                override fun onClientClick(item: ClientEntity) {
                    MyClientDetailActivity.open(this@ClientSearchActivity, item)
                }

                override fun onClientDetailClick(item: ClientEntity) {
                    MyClientDetailActivity.open(this@ClientSearchActivity, item)
                }
            })
            findViewById<RecyclerView>(R.id.rv_search).adapter = mClientsAdapter
        } else if (mPageFrom == MY_INTENTION) {
            KEY = KEY_MY_INTENTION
            findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(this)
            myIntentionUserAdapter = MyIntentionUserAdapter(mutableListOf())
            myIntentionUserAdapter.loadMoreModule.apply {
                setOnLoadMoreListener {
                    currentPage++
                    requireMyIntentionUser()
                }
            }
            myIntentionUserAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
            findViewById<RecyclerView>(R.id.rv_search).adapter = myIntentionUserAdapter
        }
        initClick()
        initTag()

        // A result arrives only after a query, so the history panel is swapped for the result
        // list.
        mViewModel.intentionUserResult.observe(this) { rsp ->
            findViewById<LinearLayout>(R.id.container_list).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.container_search).visibility = View.GONE
            val results = rsp?.data
            if (results.isNullOrEmpty()) {
                // loadMoreEnd(false) keeps the end-of-list footer visible, while the client list
                // below passes true to hide it.
                myIntentionUserAdapter.loadMoreModule.loadMoreEnd(false)
                if (currentPage == 1) {
                    myIntentionUserAdapter.setNewInstance(null)
                    myIntentionUserAdapter.setEmptyView(R.layout.layout_empty_search)
                } else {
                    myIntentionUserAdapter.loadMoreModule.loadMoreEnd(false)
                }
            } else {
                if (currentPage == 1) {
                    myIntentionUserAdapter.setNewInstance(results.toMutableList())
                } else {
                    myIntentionUserAdapter.addData(results)
                }
                // For example, page 2 returning 20 rows completes loading so another page can be
                // requested, while 13 rows marks the end.
                if (results.size < pageSize) {
                    myIntentionUserAdapter.loadMoreModule.loadMoreEnd(false)
                } else {
                    myIntentionUserAdapter.loadMoreModule.loadMoreComplete()
                }
            }
        }

        mViewModel.myClients.observe(this) { rsp ->
            findViewById<LinearLayout>(R.id.container_list).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.container_search).visibility = View.GONE
            // let runs even when data is null, so clients can be null here, and isNullOrEmpty
            // covers that case.
            rsp?.data.let { clients ->
                if (clients.isNullOrEmpty()) {
                    // On page 1 the empty view replaces the list. On later pages an empty reply
                    // means there is nothing more to load.
                    mClientsAdapter.loadMoreModule.loadMoreComplete()
                    if (currentPage == 1) {
                        mClientsAdapter.setNewInstance(null)
                        mClientsAdapter.setEmptyView(R.layout.layout_empty_search)
                    } else {
                        mClientsAdapter.loadMoreModule.loadMoreEnd(true)
                    }
                } else {
                    if (currentPage == 1) {
                        mClientsAdapter.setNewInstance(clients.toMutableList())
                    } else {
                        mClientsAdapter.addData(clients)
                    }
                    if (clients.size < pageSize) {
                        mClientsAdapter.loadMoreModule.loadMoreEnd(true)
                    } else {
                        mClientsAdapter.loadMoreModule.loadMoreComplete()
                    }
                }
            }
        }
    }

    private fun requireMyIntentionUser() {
        mViewModel.queryIntentionUserList(
            Setting.userInfo.distUserId, currentPage,
            pageSize, findViewById<EditText>(R.id.edt_search).text.toString().trim()
        )
    }

    private fun requireMyClients() {
        val body = MyClientRequestBody(
            "", currentPage, pageSize,
            findViewById<EditText>(R.id.edt_search).text.toString().trim()
        )
        // Failure callback: rolls the page back so the next load-more retries the same page. For
        // example, if page 3 fails, currentPage returns to 2 and the next increment asks for 3
        // again.
        mViewModel.requestMyClients(body) {
            if (currentPage > 1) {
                currentPage--
            }
            mClientsAdapter.loadMoreModule.loadMoreFail()
        }
    }

    private fun initClick() {
        // Ignores an empty field. search() itself saves the keyword.
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            if (findViewById<EditText>(R.id.edt_search).text.toString().isNotEmpty()) {
                this.search()
            }
        }
        findViewById<EditText>(R.id.edt_search)
            .setOnEditorActionListener { v, actionId, event ->
                // 3 is the IME "search" action
                if (actionId == 3) {
                    if (findViewById<EditText>(R.id.edt_search).text.toString().isNotEmpty()) {
                        saveKeyword(
                            findViewById<EditText>(R.id.edt_search).text.toString()
                                .trim()
                        )
                        this.search()
                    }
                    // The keyboard is hidden even when the field is empty.
                    SoftInputUtil.hideSoftInput(findViewById(R.id.edt_search))
                }
                // Returning true consumes every editor action, not only search.
                return@setOnEditorActionListener true
            }
        findViewById<ImageView>(R.id.iv_clear).clickWithTrigger {
            // Clearing the text also fires afterTextChanged below, which hides the clear button.
            findViewById<EditText>(R.id.edt_search).text.clear()
            // Goes back to the history panel; the previous results stay in the adapter until the
            // next query.
            currentPage = 1
            findViewById<LinearLayout>(R.id.container_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.container_search).visibility = View.VISIBLE
        }
        findViewById<EditText>(R.id.edt_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Any edit, including the text set by a tag click, restarts paging so a new query
                // begins at page 1.
                currentPage = 1
                // A null Editable falls into the else branch and shows the clear button.
                if (s != null && s.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
                }
            }
        })
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            // Asks for confirmation before wiping the whole history for the current mode.
            confirmDialog = ConfirmDialog.newInstance().setMsg("确认删除所有历史记录吗？")
                .setOnConfirmClickListener {
                    clearKeywords()
                    confirmDialog.dismiss()
                }
            confirmDialog.show(this.supportFragmentManager)
        }
        findViewById<ImageView>(R.id.iv_finish_search).setOnClickListener { finish() }
    }

    private fun initTag() {
        // Loads the stored history for the current mode and hands that same list to the tag
        // adapter, which later calls refresh to redraw from it.
        keywords = MMKVUtil.decodeStringList(KEY) as MutableList<String>
        tagAdapter = ClientSearchTagAdapter(this, keywords)
        tagAdapter
            .onSearchKeywordClickListener = (object : ClientSearchTagAdapter.OnSearchKeywordClickListener {
                override fun onSearchKeywordClick(keyword: String) {
                    saveKeyword(keyword)
                    // Setting the text triggers afterTextChanged, which resets currentPage to 1
                    // before search() runs.
                    findViewById<EditText>(R.id.edt_search).text =
                        Editable.Factory.getInstance().newEditable(keyword)
                    search()
                }
            })
        findViewById<TagFlowLayout>(R.id.tagView_search_history).setAdapter(tagAdapter)
        if (keywords.isEmpty()) {
            findViewById<LinearLayout>(R.id.container_his).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.container_his).visibility = View.VISIBLE
        }
    }

    private fun saveKeyword(keyword: String) {
        // Rejects empty and all-blank strings. The history panel visibility is still updated below
        // when nothing is saved.
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.trim())) {
            // Matching is exact and case-sensitive. For example, history ["a","b"] with "b" saved
            // becomes ["a"], then ["b","a"].
            if (keywords.contains(keyword)) {
                keywords.remove(keyword)
            }
            // The history is capped at 20 entries; the oldest, at the end, is dropped before the
            // new one goes in front.
            if (keywords.size == 20) {
                keywords.removeAt(19)
            }
            keywords.add(0, keyword)
            // Stores the whole list under the mode's key, overwriting the previous history.
            MMKVUtil.encodeStringList(KEY, keywords)
            tagAdapter.refresh()
        }
        if (keywords.isEmpty()) {
            findViewById<LinearLayout>(R.id.container_his).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.container_his).visibility = View.VISIBLE
        }
    }

    private fun clearKeywords() {
        keywords.clear()
        // Writes the empty list back so the cleared history persists. The visibility check below
        // always hides the panel.
        MMKVUtil.encodeStringList(KEY, keywords)
        tagAdapter.refresh()
        if (keywords.isEmpty()) {
            findViewById<LinearLayout>(R.id.container_his).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.container_his).visibility = View.VISIBLE
        }
    }

    private fun refreshSearchHistoryKeywords() {
        // clear plus addAll keeps the list instance the tag adapter holds, so refresh shows the
        // reloaded entries.
        keywords.clear()
        keywords.addAll(MMKVUtil.decodeStringList(KEY))
        tagAdapter.refresh()
    }

    /**
     * Sends the request for currentPage as it stands. Typing or clearing has normally reset it to
     * 1, so the observers replace the list.
     */
    private fun search() {
        findViewById<LinearLayout>(R.id.container_list).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.container_search).visibility = View.GONE
        // The keyword is saved trimmed, but the request below also trims, so history and query
        // match.
        if (findViewById<EditText>(R.id.edt_search).text.toString().isNotEmpty()) {
            saveKeyword(
                findViewById<EditText>(R.id.edt_search).text.toString()
                    .trim()
            )
        }
        SoftInputUtil.hideSoftInput(findViewById(R.id.edt_search))
        if (mPageFrom == MY_CLIENT) {
            val body = MyClientRequestBody(
                "", currentPage, pageSize,
                findViewById<EditText>(R.id.edt_search).text.toString().trim()
            )
            // Same request and failure rollback as requireMyClients.
            mViewModel.requestMyClients(body) {
                if (currentPage > 1) {
                    currentPage--
                }
                mClientsAdapter.loadMoreModule.loadMoreFail()
            }
        } else if (mPageFrom == MY_INTENTION) {
            mViewModel.queryIntentionUserList(
                Setting.userInfo.distUserId, currentPage,
                pageSize, findViewById<EditText>(R.id.edt_search).text.toString().trim()
            )
        }
    }

    companion object {
        val MY_CLIENT: String = "my_client"
        val KEY_MY_CLIENT: String = "search_keywords_client"
        val MY_INTENTION: String = "my_intention"
        val KEY_MY_INTENTION: String = "search_keywords_intention"

        /**
         * pageFrom is expected to be MY_CLIENT or MY_INTENTION. Any other value opens the screen
         * with no result adapter set up.
         */
        fun open(context: Context, pageFrom: String) {
            var intent = Intent(context, ClientSearchActivity::class.java)
            intent.putExtra("page_from", pageFrom)
            context.startActivity(intent)
        }
    }

}
