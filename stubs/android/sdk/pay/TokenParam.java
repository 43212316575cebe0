/*
 * Stand-in for the JFT pay SDK (billing; no registry serves it): the order that a token is asked
 * for. Only the fields the app sets are here.
 */
package sdk.pay;

public class TokenParam {
    String p1_usercode;
    String p2_order;
    String p3_money;
    String p4_returnurl;
    String p5_notifyurl;
    String p6_ordertime;
    String p7_sign;
    String p14_customname;
    String p24_remark;
    String p25_terminal;

    public void setP1_usercode(String p1_usercode) {
        this.p1_usercode = p1_usercode;
    }

    public void setP2_order(String p2_order) {
        this.p2_order = p2_order;
    }

    public void setP3_money(String p3_money) {
        this.p3_money = p3_money;
    }

    public void setP4_returnurl(String p4_returnurl) {
        this.p4_returnurl = p4_returnurl;
    }

    public void setP5_notifyurl(String p5_notifyurl) {
        this.p5_notifyurl = p5_notifyurl;
    }

    public void setP6_ordertime(String p6_ordertime) {
        this.p6_ordertime = p6_ordertime;
    }

    public void setP7_sign(String p7_sign) {
        this.p7_sign = p7_sign;
    }

    public void setP14_customname(String p14_customname) {
        this.p14_customname = p14_customname;
    }

    public void setP24_remark(String p24_remark) {
        this.p24_remark = p24_remark;
    }

    public void setP25_terminal(String p25_terminal) {
        this.p25_terminal = p25_terminal;
    }

    @Override
    public String toString() {
        return "p1_usercode=" + p1_usercode + "&p2_order=" + p2_order + "&p3_money=" + p3_money
                + "&p4_returnurl=" + p4_returnurl + "&p5_notifyurl=" + p5_notifyurl
                + "&p6_ordertime=" + p6_ordertime + "&p7_sign=" + p7_sign
                + "&p14_customname=" + p14_customname + "&p24_remark=" + p24_remark
                + "&p25_terminal=" + p25_terminal;
    }
}
