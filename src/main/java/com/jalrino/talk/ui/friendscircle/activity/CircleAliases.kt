package com.jalrino.talk.ui.friendscircle.activity

/** The detail screen's comment list: a linear list that does not scroll on its own. */
typealias CommentLayoutManager = NoScrollLinearLayoutManager

/** The detail screen's picture grid: a grid that does not scroll on its own. */
typealias ImageGridLayoutManager = NoScrollGridLayoutManager
