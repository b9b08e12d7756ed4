/*
 * Holds one row of data for the list adapters, which read its public fields directly.
 */
package cydelia.simtrader.adapters;

import java.util.List;

public class Person {
    public String name;
    public String age;
    public String discount;
    public String amount;
    public int photoId;
    public String logo;
    private List<Person> persons;
    public int id;
    public String date;
    public String invoice;

    /**
     * The mug argument is not stored, and photoId is never set. This form leaves amount, discount,
     * date and invoice null.
     */
    public Person(String name, String age,int mug, String logo,int Pid) {
        this.name = name;
        this.age = age;
        this.logo = logo;
        this.id = Pid;
    }
    /**
     * Fills every field the order and quote cards read; mug is again ignored.
     */
    public Person(String name, String age,int mug, String logo,int Pid,String amt,String dis,String date,String invoice)
    {
        this.name = name;
        this.age = age;
        this.logo = logo;
        this.id = Pid;
        this.amount = amt;
        this.discount = dis;
        this.date = date;
        this.invoice = invoice;
    }
}
