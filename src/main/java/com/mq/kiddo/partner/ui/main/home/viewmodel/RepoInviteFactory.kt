package com.mq.kiddo.partner.ui.main.home.viewmodel

import com.mq.kiddo.partner.ui.member.repo.InviteRepo

/**
 * Each call builds a new InviteRepo; no instance is shared.
 */
internal val repoInviteFactory: () -> InviteRepo = { InviteRepo() }
