/*
 * Public fields set directly; items starts as an empty raw list that can be appended to or
 * replaced.
 */
package com.valmevex.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a collection (topic): its banner and the AppItems of the page asked for.
 */
public class Specials {
    public String bannerTitle;
    public String bannerImage;
    public String bannerUri;
    public List items = new ArrayList();
}
