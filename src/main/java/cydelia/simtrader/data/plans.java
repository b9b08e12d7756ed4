/*
 * Holds one plan's id, name, type, description, price and discount. Price is a double, discount an
 * int, and the constructor stores them unchecked.
 */
package cydelia.simtrader.data;

/**
 * A plan as getPlans.php gives it.
 */
public class plans {

    public int plan_id;
    public String name;
    public String type;
    public String description;
    public double price;
    public int discount;

    public plans(int plan_id, String name, String type, String description, double price, int discount) {
        this.plan_id = plan_id;
        this.name = name;
        this.type = type;
        this.description = description;
        this.price = price;
        this.discount = discount;
    }
}
