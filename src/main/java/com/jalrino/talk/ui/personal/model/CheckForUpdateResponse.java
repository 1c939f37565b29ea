package com.jalrino.talk.ui.personal.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's update-check reply (user/updateAppupgrade) as far as the pages use it: the floating
 * icons of its resultData, and the FloatingControlBean MainActivity keeps per shown icon so each
 * tab can show or hide it by its page key ("message", "contact", "middle", "mine").
 */
public class CheckForUpdateResponse {
    private ResultDataEntity resultData;

    public ResultDataEntity getResultData() {
        return resultData;
    }

    public static class ResultDataEntity {
        private List<FloatingIconBean> floatingIcons = new ArrayList<>();

        public List<FloatingIconBean> getFloatingIcons() {
            return floatingIcons;
        }

        public static class FloatingIconBean {
            /** "lt", "lb", "rt" or "rb". */
            private String position;
            /** 0: the icon cannot be closed. */
            private int closed;
            /** "width*height". */
            private String appSize;
            private String imageUrl;
            private String linkUrl;
            /** 0: open linkUrl in the in-app web view; otherwise hand it to the system. */
            private int startType;
            /** 0: normal page; otherwise full screen. */
            private int displayType;
            /** The tabs the icon shows on ("message", "contact", "middle", "mine"). */
            private List<String> pages = new ArrayList<>();

            public List<String> getPages() {
                return pages;
            }

            public String getPosition() {
                return position;
            }

            public void setPosition(String position) {
                this.position = position;
            }

            public int getClosed() {
                return closed;
            }

            public void setClosed(int closed) {
                this.closed = closed;
            }

            public String getAppSize() {
                return appSize;
            }

            public void setAppSize(String appSize) {
                this.appSize = appSize;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getLinkUrl() {
                return linkUrl;
            }

            public void setLinkUrl(String linkUrl) {
                this.linkUrl = linkUrl;
            }

            public int getStartType() {
                return startType;
            }

            public void setStartType(int startType) {
                this.startType = startType;
            }

            public int getDisplayType() {
                return displayType;
            }

            public void setDisplayType(int displayType) {
                this.displayType = displayType;
            }

        }

        /** One shown floating icon: its controller and the pages it belongs to. */
        public static class FloatingControlBean {
            private com.petterp.floatingx.listener.control.IFxScopeControl iFxScopeControl;
            private List<String> pages = new ArrayList<>();

            public FloatingControlBean() {
            }

            public FloatingControlBean(com.petterp.floatingx.listener.control.IFxScopeControl iFxScopeControl, List<String> pages) {
                this.iFxScopeControl = iFxScopeControl;
                this.pages = pages;
            }

            public com.petterp.floatingx.listener.control.IFxScopeControl getiFxScopeControl() {
                return iFxScopeControl;
            }

            public void setiFxScopeControl(com.petterp.floatingx.listener.control.IFxScopeControl iFxScopeControl) {
                this.iFxScopeControl = iFxScopeControl;
            }

            public List<String> getPages() {
                return pages;
            }

            public void setPages(List<String> pages) {
                this.pages = pages;
            }
        }
    }
}
