package com.jalrino.talk.ui.wallet.model;

import java.io.Serializable;
import com.jalrino.talk.bean.BankCardBean;

/** One payment method of the pay dialogs: type "7" balance, "2" a bound bank card, "3" add a bank card. */
public class PaymentModeBean implements Serializable {
    private String type;
    private String name;
    private BankCardBean.ResultDataEntity.ListEntity bankCard;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BankCardBean.ResultDataEntity.ListEntity getBankCard() {
        return bankCard;
    }

    public void setBankCard(BankCardBean.ResultDataEntity.ListEntity bankCard) {
        this.bankCard = bankCard;
    }
}
