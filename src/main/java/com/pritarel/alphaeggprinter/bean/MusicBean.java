/*
 * Holds one page of the music list and has no setters, so nothing in these classes assigns the
 * fields. totalPage is text, and each entry pairs a name with a URL.
 */
package com.pritarel.alphaeggprinter.bean;

import java.util.List;

/** One page of the music list. */
public class MusicBean extends BaseVo {
    private String totalPage;
    private List<MusicListBean> musicList;

    public String getTotalPage() {
        return totalPage;
    }

    public List<MusicListBean> getMusicList() {
        return musicList;
    }

    public static class MusicListBean extends BaseVo {
        private String name;
        private String musicUrl;

        public String getName() {
            return name;
        }

        public String getMusicUrl() {
            return musicUrl;
        }
    }
}
