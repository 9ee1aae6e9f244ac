/*
 * Lists the invited friends requested with GetFriendsListReq's first flag set to true. This means
 * one request for page 1 with up to 50 entries, and there is no paging. The adapter is lateinit
 * and is created in initView, so initView must run before any observer in startObserve touches it.
 * A failure shows the error view, and an error message shows a toast.
 */
package com.velnetia.cat.fragment.person

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velnetia.cat.R
import com.velnetia.cat.adapter.person.MyInviteFriendAdapter
import com.velnetia.cat.base.BaseFragment
import com.velnetia.cat.model.bean.req.GetFriendsListReq
import com.velnetia.cat.model.repository.MainRepository
import com.velnetia.cat.utils.ToastUtils
import com.velnetia.cat.viewmodel.person.PersonViewModel

class MyActivationFriendFragment : BaseFragment<PersonViewModel>() {
    /**
     * Reading this before initView assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var myInviteFriendAdapter: MyInviteFriendAdapter

    override fun initView(savedInstanceState: Bundle?) {
        myInviteFriendAdapter= MyInviteFriendAdapter()
        requireView().findViewById<RecyclerView>(R.id.rc_my_activate_friend).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rc_my_activate_friend).adapter=myInviteFriendAdapter
    }

    override fun initData() {
        // Only page 1 is requested, with a size of 50, so any friends beyond the first 50 are
        // never loaded.
        viewModel.getFriendsList(MainRepository.assembleRequestBody(GetFriendsListReq(true,1,50)))
    }

    override fun startObserve() {
        viewModel.mException.observe(viewLifecycleOwner, Observer {
            it?.let {
                onError(it)
                myInviteFriendAdapter.setEmptyView(getErrorView(requireView().findViewById<RecyclerView>(R.id.rc_my_activate_friend)))
            }
        })
        viewModel.respFriendsList.observe(viewLifecycleOwner, Observer {
           // Whether the list is empty is decided by count, not by the size of userList.
           if (it.count==0){
               myInviteFriendAdapter.setEmptyView(R.layout.layout_friend_empty)
           }else{
               myInviteFriendAdapter.setNewInstance(it.userList)
           }
        })
        viewModel.errorMsg.observe(viewLifecycleOwner, Observer {
            it?.let {
                //弹出错误消息
                ToastUtils.showShort(it)
            }
        })
    }

    override fun layoutId()= R.layout.fragment_my_activation_friend
}
