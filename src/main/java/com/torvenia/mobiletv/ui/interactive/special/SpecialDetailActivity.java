package com.torvenia.mobiletv.ui.interactive.special;

import com.torvenia.mobiletv.ui.interactive.movie.MovieDetailActivity;

/**
 * 专题详情: a special's banner and its videos, shown and paged like a movie's detail for the
 * "id" extra the special list and the home header send.
 */
public class SpecialDetailActivity extends MovieDetailActivity {
}
