package com.mq.kiddo.partner.ui.main.home.viewmodel

import com.mq.kiddo.partner.ui.member.repo.TransferRepo

/**
 * Each call builds a new TransferRepo; no instance is shared.
 */
internal val transferRepoFactory: () -> TransferRepo = { TransferRepo() }
