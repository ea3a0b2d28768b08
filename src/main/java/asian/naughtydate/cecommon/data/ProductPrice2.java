/*
 * Pricing for one purchasable product: numeric current and old prices and their string forms,
 * duration in days, discount, month count and daily average.
 */
package asian.naughtydate.cecommon.data;

public class ProductPrice2 {

    public String ProductId;
    public String IabItemType;
    public double Price; // 现价
    public double OldPrice; // 原价
    public String currentPrice;
    public String originalPrice;
    public int Days;
    public int discountValue; // 折扣数值
    public String Discount; // 折扣
    public int monthInt;
    public String Month;
    public String DailyAverage; // 每日均价
    public String localDailyAverage; // 每日均价

}
