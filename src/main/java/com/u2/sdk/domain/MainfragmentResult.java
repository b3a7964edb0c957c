/*
 * Holds the float window's home reply as a tree: the status a, then under c the game info, the
 * user's account info, two news lists and a group of links and a counter. NewsBeanX inherits all
 * of NewsBean's fields and adds a thumbnail, so code that reads NewsBean getters handles items
 * from either list. Only UinfoBean's phone fields have setters, so they are the part the client
 * changes in place.
 */
package com.u2.sdk.domain;

import java.util.List;

/**
 * Float window home data: a = "1" on success; c holds user, game, news and link data.
 */
public class MainfragmentResult {

    /**
     * This is a string, so success is tested against "1" as text.
     */
    public String a;
    public CBean c;

    public String getA() {
        return a;
    }

    public CBean getC() {
        return c;
    }

    /**
     * A grouping bean; it holds only references to the sections below.
     */
    public static class CBean {

        public GinfoBean ginfo;
        public UinfoBean uinfo;
        public List<NewsBean> news;
        /**
         * platform_news uses NewsBeanX and news uses plain NewsBean, so only platform items carry
         * a thumbnail.
         */
        public List<NewsBeanX> platform_news;
        public OtherBean other;

        public GinfoBean getGinfo() {
            return ginfo;
        }

        public UinfoBean getUinfo() {
            return uinfo;
        }

        public List<NewsBean> getNews() {
            return news;
        }

        public List<NewsBeanX> getPlatform_news() {
            return platform_news;
        }

        public OtherBean getOther() {
            return other;
        }

        public static class GinfoBean {

            public String pure_version_android;

            public String getPure_version_android() {
                return pure_version_android;
            }
        }

        /**
         * The account summary. mobile, phone and phone2 have setters; change them together so the
         * bound flag and the masked and full numbers agree.
         */
        public static class UinfoBean {

            /**
             * Both balances are strings, so they must be parsed before any arithmetic.
             */
            public String money;
            public String starcoin;
            public String avatar;
            public String mobile;//"1" = phone bound
            public String phone;//masked number
            public String phone2;//full number
            public String id_card;//"1" = verified

            public String getMoney() {
                return money;
            }

            public String getStarcoin() {
                return starcoin;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public String getPhone2() {
                return phone2;
            }

            public void setPhone2(String phone2) {
                this.phone2 = phone2;
            }

            public String getId_card() {
                return id_card;
            }
        }

        /**
         * A game news item.
         */
        public static class NewsBean {

            public String post_title;
            public String post_date;
            public String post_source;
            public String openurl;

            public String getPost_title() {
                return post_title;
            }

            public String getPost_date() {
                return post_date;
            }

            public String getPost_source() {
                return post_source;
            }

            public String getOpenurl() {
                return openurl;
            }
        }

        /**
         * A platform news item: a news item with a thumbnail.
         */
        public static class NewsBeanX extends NewsBean {

            /**
             * The thumbnail sits one level down, so reading it takes getSmeta().getThumb().
             */
            public SmetaBean smeta;

            public SmetaBean getSmeta() {
                return smeta;
            }

            public static class SmetaBean {

                public String thumb;

                public String getThumb() {
                    return thumb;
                }
            }
        }

        /**
         * Holds three page links as plain strings plus last_new_id, the one int among them.
         */
        public static class OtherBean {

            public int last_new_id;
            public String url_gold_center;
            public String url_save_card;
            public String url_recharge_page;

            public int getLast_new_id() {
                return last_new_id;
            }

            public String getUrl_gold_center() {
                return url_gold_center;
            }

            public String getUrl_save_card() {
                return url_save_card;
            }

            public String getUrl_recharge_page() {
                return url_recharge_page;
            }
        }
    }
}
