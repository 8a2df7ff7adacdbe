/*
 * Carries an int position and an int isExchange value, both set by the constructor and replaceable
 * by setters. Nothing here limits their ranges.
 */
package social.ibananas.cn.event;

public class ExchangeEvent extends BaseEvent {
    private int position;
    private int isExchange;

    public ExchangeEvent(int position, int isExchange) {
        this.position = position;
        this.isExchange = isExchange;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIsExchange() {
        return isExchange;
    }

    public void setIsExchange(int isExchange) {
        this.isExchange = isExchange;
    }
}
