package com.kr.police.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * One bubble of the Q&A screen: type 0 an answer (a list of entries), type 1 the user's question.
 */
public class Conversation implements MultiItemEntity {
    private String time;
    private int type;
    private String message;
    private List<LeftMsg> leftmsgs;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<LeftMsg> getLeftmsgs() {
        return leftmsgs;
    }

    public void setLeftmsgs(List<LeftMsg> leftmsgs) {
        this.leftmsgs = leftmsgs;
    }

    /**
     * The adapter registers answers as item type 1 and questions as 2.
     */
    @Override
    public int getItemType() {
        return type + 1;
    }

    /**
     * One entry of an answer; type ("article", "url", "text", "service") says what a tap opens.
     */
    public static class LeftMsg {
        private String title;
        private String url;
        private int id;
        private String type;
        private int clickAble;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getClickAble() {
            return clickAble;
        }

        public void setClickAble(int clickAble) {
            this.clickAble = clickAble;
        }
    }
}
