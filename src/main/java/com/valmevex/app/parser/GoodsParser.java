/*
 * Builds one Goods from the data object. A missing data object throws JSONException, while missing
 * fields give 0 for id and price and null for the strings.
 */
package com.valmevex.app.parser;

import com.valmevex.app.model.Goods;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A goods item's detail, or the goods item just exchanged: a Goods.
 */
public class GoodsParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        Goods goods = new Goods();
        goods.setId(data.optInt("id"));
        goods.setName(text(data, "name"));
        goods.setPrice(data.optInt("price"));
        goods.setBanner(text(data, "banner"));
        goods.setDescription(text(data, "description"));
        return goods;
    }
}
