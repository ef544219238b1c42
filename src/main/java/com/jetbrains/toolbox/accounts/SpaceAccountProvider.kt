package com.jetbrains.toolbox.accounts

/** A team account. */
interface SpaceAccountProvider : AccountProvider
