/*
 * Data holder for a trade record: buyer and receiver details, money amounts as doubles, timestamps
 * as java.util.Date, and nested lists for coupons, orders, promotions, relations and sub-trades.
 * Field names use snake_case, so a mapper that matches JSON keys to field names reads them
 * directly, and Date values depend on that mapper's date format. Nested static classes hold one
 * shape each: fetch details, coupon details, order lines with their buyer messages and per-order
 * promotions, and trade-level promotion details.
 */
package cc.dorrario.net.module.request;

import java.util.Date;
import java.util.List;

public class TradeInfo {

    public double adjust_fee;
    public String buyer_area;
    public int buyer_id;
    public String buyer_message;
    public String buyer_nick;
    public int buyer_type;
    public Date consign_time;
    public Date created;
    public double discount_fee;
    /**
     * Single object rather than a list; unlike the trade's own timestamps, its fetch_time is kept
     * as a String.
     */
    public FetchDetailEntity fetch_detail;
    public int handled;
    public int num;
    public int num_iid;
    public String outer_tid;
    public int outer_user_id;
    public Date payTime;
    public String pay_type;
    public double payment;
    public String pic_path;
    public String pic_thumb_path;
    public double post_fee;
    public double price;
    public double profit;
    public String receiver_address;
    public String receiver_city;
    public String receiver_district;
    public String receiver_mobile;
    public String receiver_name;
    public String receiver_state;
    public String receiver_zip;
    public String refund_state;
    public double refunded_fee;
    public String relation_type;
    public int seller_flag;
    public String shipping_type;
    public Date sign_time;
    public String status;
    public String tid;
    public String title;
    public double total_fee;
    public String trade_memo;
    public String type;
    public Date update_time;
    public int weixin_user_id;
    public List<CouponDetailsEntity> coupon_details;
    public List<OrdersEntity> orders;
    /**
     * List of strings, not a single value.
     */
    public List<String> out_trade_no;
    public List<PromotionDetailsEntity> promotion_details;
    public List<String> relations;
    /**
     * Holds more TradeInfo objects, so trades nest as a tree as deep as the data goes.
     */
    public List<TradeInfo> sub_trades;

    /**
     * Fetch details for one trade, all kept as strings.
     */
    public static class FetchDetailEntity {
        /**
         * fetch_time : string
         * fetcher_mobile : string
         * fetcher_name : string
         * shop_address : string
         * shop_city : string
         * shop_district : string
         * shop_mobile : string
         * shop_name : string
         * shop_state : string
         */

        public String fetch_time;
        public String fetcher_mobile;
        public String fetcher_name;
        public String shop_address;
        public String shop_city;
        public String shop_district;
        public String shop_mobile;
        public String shop_name;
        public String shop_state;
    }

    /**
     * One entry in coupon_details, with its discount amount and the time it was used.
     */
    public static class CouponDetailsEntity {

        public String coupon_condition;
        public String coupon_content;
        public String coupon_description;
        public int coupon_id;
        public String coupon_name;
        public String coupon_type;
        public double discount_fee;
        public Date used_at;
    }

    /**
     * One order line in a trade, with prices, sku data and two nested lists of its own.
     */
    public static class OrdersEntity {

        public double discount_fee;
        public double fenxiao_payment;
        public double fenxiao_price;
        public String item_refund_state;
        public int item_type;
        public int num;
        public int num_iid;
        public int oid;
        public String outer_item_id;
        public String outer_sku_id;
        public double payment;
        public String pic_path;
        public String pic_thumb_path;
        public double price;
        public String seller_nick;
        public int sku_id;
        public String sku_properties_name;
        public String sku_unique_code;
        public String state_str;
        public String title;
        public double total_fee;
        /**
         * Buyer messages attached to this order line.
         */
        public List<BuyerMessagesEntity> buyer_messages;
        public List<OrderPromotionDetailsEntity> order_promotion_details;

        /**
         * One message, made of a title and content.
         */
        public static class BuyerMessagesEntity {
            /**
             * content : string
             * title : string
             */

            public String content;
            public String title;
        }

        /**
         * One promotion applied to this order line, with its discount and when it was applied.
         */
        public static class OrderPromotionDetailsEntity {

            public Date apply_at;
            public double discount_fee;
            public String promotion_name;
            public String promotion_type;
        }
    }

    /**
     * One entry in promotion_details at trade level, as opposed to the per-order promotions in
     * OrdersEntity.
     */
    public static class PromotionDetailsEntity {

        public double discount_fee;
        public String promotion_condition;
        public int promotion_id;
        public String promotion_name;
        public String promotion_type;
        public Date used_at;
    }
}
