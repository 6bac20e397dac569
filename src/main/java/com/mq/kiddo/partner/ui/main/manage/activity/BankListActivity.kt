/*
 * Lists the user's bank cards and, depending on intent extras, either returns the tapped card to
 * the caller or binds it as the reward payout card through BankListViewModel. loadData asks the
 * view model for the list, and the LiveData observers registered in initView handle the results. A
 * loaded list goes to loadSuccess, a removal triggers a reload from page 1, and a successful
 * reward change finishes the screen with the card. Adding or editing a card opens
 * AddBankCardActivity with request code 100, and a RESULT_OK from it reloads the list. Leaving
 * while the list is empty returns the flag empty=true.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.common.dialog.BaseDialog
import com.mq.kiddo.common.dialog.ConfirmDialog
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseListVMActivity
import com.mq.kiddo.partner.ui.main.manage.bean.BankListBean
import com.mq.kiddo.partner.ui.main.manage.viewmodel.BankListViewModel
import com.mq.kiddo.partner.util.BankMap

/**
 *     desc   : 银行卡
 */
class BankListActivity : BaseListVMActivity<BankListBean, BankListViewModel>() {
    companion object{
        fun open(context: Context){
            context.startActivity(Intent(context, BankListActivity::class.java))
        }
    }

    /**
     * Assigned in showDeleteDialog and read inside its own confirm listener to dismiss it.
     */
    private lateinit var dialog: BaseDialog
    /**
     * True when no reward card was passed in, which selects the bind message over the change
     * message on success.
     */
    private var isFirstMyRewardAction=false
    private var isReward=false
    /**
     * The card bound for rewards; bindRewardBankcard sets it before the request and restores it on
     * failure.
     */
    private var mRewardBankCard:BankListBean?=null
    private var arrowVisible=true


    override fun loadData() {
        mViewModel.queryBankList()
    }

    override fun initToolBar(){
        var mToolBar = findViewById<Toolbar>(R.id.toolbar)
        if (null != mToolBar) {
            setSupportActionBar(mToolBar)
            mToolBar.setNavigationIcon(R.drawable.icon_arrow_back)
            mToolBar.setNavigationOnClickListener {
                // Mirrors onBackPressed: with no cards it returns RESULT_OK with the starting
                // intent plus empty=true.
                if (mDatas.size == 0){
                    intent.putExtra("empty", true)
                    setResult(Activity.RESULT_OK, intent)
                }
                finish()
            }

            setToolbarTitle()
        }
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onBackPressed() {
        // the result must be set before finishing, otherwise it is not delivered
        if (mDatas.size == 0){
            intent.putExtra("empty", true)
            setResult(Activity.RESULT_OK, intent)
        }
        super.onBackPressed()
    }

    override fun initView() {
        super.initView()
        isReward=intent.getBooleanExtra("REWARD",false)
        mRewardBankCard=intent.getParcelableExtra<BankListBean>("BankEntity")
        arrowVisible=intent.getBooleanExtra("arrowVisible", true)

        // With no BankEntity extra, a success counts as a first binding; with one, it counts as a
        // change.
        isFirstMyRewardAction=mRewardBankCard==null
        setToolbarTitle("银行卡")
        mViewModel.bankListResult.observe(this) {
            loadSuccess(it)
        }

        mViewModel.deleteBankCardResult.observe(this) {
            showToast("移除成功")
            mCurrentPage = 1
            loadData()
        }

        mViewModel.changeRewardBankCardResult.observe(this){b->
            b.let {
                // Only a true result is handled here; failures are reported by the callback passed
                // in bindRewardBankcard.
                if (it) {
                    if (isFirstMyRewardAction) {
                        showToast("奖励发放银行卡绑定成功")
                    } else {
                        showToast("奖励发放银行卡更换成功")
                    }
                    // A fresh Intent carries the newly bound card back, not the intent that
                    // started this screen.
                    val intent = Intent()
                    intent.putExtra("BankEntity",mRewardBankCard)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

            }
        }


        val view = View.inflate(this, R.layout.foot_bank_list, null)
        view.findViewById<TextView>(R.id.tv_add_bank).setOnClickListener {
            startActivityForResult(
                Intent(this, AddBankCardActivity::class.java),
                100
            )
        }
        addFooterView(view)

        // Long press offers removal; a null card number becomes an empty string, which
        // showDeleteDialog ignores.
        setOnItemLongClickListener { _, _, position ->
            showDeleteDialog(mDatas[position].cardNumber ?: "")
            true
        }

        setOnItemClickListener { _, _, position ->
            if (isReward){
                val item=mRewardBankCard
                if (item!=null){
                    if (item.cardNumber==mDatas[position].cardNumber&&item.bankName==mDatas[position].bankName){
                        showToast("该银行卡已绑定为奖励发放银行卡")
                        return@setOnItemClickListener
                    }
                }
                bindRewardBankcard(mDatas[position])
            }else{
                val intent = Intent()
                intent.putExtra("data",mDatas[position])
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun showDeleteDialog(cardNumber: String) {
        if (cardNumber.isEmpty()) {
            return
        }
        // On confirm, the card is deleted and the dialog stored in the field is dismissed.
        dialog = ConfirmDialog.newInstance().setMsg("是否移除该银行卡")
            .setOnConfirmClickListener {
                deleteBankCard(cardNumber)
                dialog.dismiss()
            }
            .show(supportFragmentManager)
    }

    private fun deleteBankCard(cardNumber: String) {
        // The request map holds only the card number, under the key cardNumber.
        val map = HashMap<String, String>()
        map["cardNumber"] = cardNumber
        mViewModel.deleteBankCard(map)
    }

    private fun bindRewardBankcard(item: BankListBean){
        // The card is stored before the request so the success path can return it; a failure
        // restores the previous card.
        val previousCard=mRewardBankCard
        mRewardBankCard=item
        // The trailing lambda is the failure path: it restores the earlier card and picks the
        // message by whether one existed.
        mViewModel.changeRewardBankCard(item){
            mRewardBankCard=previousCard
            if (previousCard!=null){
                showToast("奖励发放银行卡更换失败")
            }else{
                showToast("奖励发放银行卡绑定失败")
            }
        }
    }


    override fun viewModelClass(): Class<BankListViewModel> = BankListViewModel::class.java


    override fun setItemLayoutId(): Int = R.layout.item_bank_lit


    /**
     * The whole list comes from a single request, so there is no paging.
     */
    override fun isLoadMoreEnable() = false

    /**
     * The empty state offers the same add-card action as the footer, under the same request code
     * 100.
     */
    override fun setEmptyView(): View {
        val emptyView: View = View.inflate(this,R.layout.empty_bank_list,null)
        emptyView.findViewById<TextView>(R.id.tv_add_bank).setOnClickListener {
            startActivityForResult(
                Intent(this, AddBankCardActivity::class.java),
                100
            )
        }
        return emptyView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 100 covers adding from the footer or empty view and editing from a row's modify
        // button.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK){
            mCurrentPage = 1
            loadData()
        }
    }

    override fun convertView(baseViewHolder: BaseViewHolder, t: BankListBean) {
        // Shows the bank name followed by the last four digits of the card number in full-width
        // parentheses; a number ending in 6789 shows as the name plus （6789）.
        baseViewHolder.setText(R.id.tv_bank_name, "${t?.bankName}（${t?.cardNumber?.substring(t.cardNumber!!.length - 4)}）")
        val bankLogo = baseViewHolder.getView<ImageView>(R.id.iv_logo)

        // The logo is looked up in BankMap by bankCode.
        Glide.with(this)
            .load(BankMap.getBankMap().getBankIcon(t?.bankCode))
            .into(bankLogo)

        // The row arrow is hidden when the caller passed arrowVisible=false.
        baseViewHolder.setGone(R.id.iv_arrow,!arrowVisible)
        // Opens AddBankCardActivity with this card as "data" so it can be edited; a RESULT_OK
        // under code 100 reloads the list.
        baseViewHolder.getView<ImageView>(R.id.iv_modify).setOnClickListener {
            startActivityForResult(
                Intent(this, AddBankCardActivity::class.java).putExtra("data",t),
                100
            )
        }

    }
}
