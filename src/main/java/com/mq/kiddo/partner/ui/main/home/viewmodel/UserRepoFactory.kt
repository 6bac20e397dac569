/*
 * Private factory object: each invoke builds a new UserRepo.
 */
package com.mq.kiddo.partner.ui.main.home.viewmodel

import com.mq.kiddo.partner.ui.main.mine.repo.UserRepo

private object UserRepoFactory : () -> UserRepo {
    override fun invoke(): UserRepo {
        return UserRepo()
    }
}
