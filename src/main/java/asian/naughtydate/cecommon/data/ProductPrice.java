/*
 * Pricing for one VIP level: a discount description and its list of prices.
 */
package asian.naughtydate.cecommon.data;

import java.util.List;

public class ProductPrice {

    public int VipLevel;
    public String DiscountDesc;
    public List<ProductPrice2> PriceList;
}
