/*
 * Models one appointment as two independent parts. OrderInfo describes the applicant and request,
 * and AddrInfo describes where it is handled. Both references start as null and stay so until a
 * setter fills them, so a reader must check each before use. Neither nested class validates or
 * converts anything. Unlike many of the other beans, none of these classes implements
 * Serializable, so an instance cannot be put into an Intent extra as a Serializable.
 */
package com.kr.police.bean;

/**
 * One visa or permit appointment: the applicant's order and the place booked for it.
 */
public class ForeignerApplyInfo {
    /**
     * Null until setOrderInfo is called. No method creates a default.
     */
    private OrderInfo orderInfo;
    /**
     * Null until setAddrInfo is called. A caller that shows the place must handle its absence.
     */
    private AddrInfo addrInfo;

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public AddrInfo getAddrInfo() {
        return addrInfo;
    }

    public void setAddrInfo(AddrInfo addrInfo) {
        this.addrInfo = addrInfo;
    }

    /**
     * The applicant, the documents and what is applied for; dates in milliseconds since 1970.
     */
    public static class OrderInfo {
        /**
         * Held as text, so any leading zeros or letters in the code are kept exactly as given.
         */
        private String orderCode;
        private String surname;
        private String givenname;
        /**
         * Milliseconds since 1970 UTC, held in a long because int would overflow past about 24
         * days. An unset field also reads 0, which is the same as 1 January 1970, so 0 cannot be
         * told apart from missing.
         */
        private long dateBirth;
        private String placeBirth;
        private String sex;
        private String nationality;
        private String addressChina;
        /**
         * Contact fields are free text. Nothing here checks the phone format.
         */
        private String applyTel;
        private String wechat;
        private String qq;
        private String passportType;
        private String passportNo;
        /**
         * Same millisecond scale as dateBirth. For example, 86400000 is exactly one day after
         * 1970-01-01 UTC.
         */
        private long passportValid;
        private String curVisaType;
        private String visaNo;
        /**
         * Milliseconds since 1970, like the other date fields of this class.
         */
        private long visaValid;
        /**
         * A free string with no check. Comparisons against it must match its exact spelling and
         * case.
         */
        private String applyType;
        private String applyTypeContent;
        /**
         * Counts milliseconds, while ForeignerApplyListBean.applyDate counts seconds. Moving a
         * date between the two types needs a factor of 1000, or the date lands near 1970 or far in
         * the future.
         */
        private long orderDate;

        public String getOrderCode() {
            return orderCode;
        }

        public void setOrderCode(String orderCode) {
            this.orderCode = orderCode;
        }

        public String getSurname() {
            return surname;
        }

        public void setSurname(String surname) {
            this.surname = surname;
        }

        public String getGivenname() {
            return givenname;
        }

        public void setGivenname(String givenname) {
            this.givenname = givenname;
        }

        public long getDateBirth() {
            return dateBirth;
        }

        public void setDateBirth(long dateBirth) {
            this.dateBirth = dateBirth;
        }

        public String getPlaceBirth() {
            return placeBirth;
        }

        public void setPlaceBirth(String placeBirth) {
            this.placeBirth = placeBirth;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getNationality() {
            return nationality;
        }

        public void setNationality(String nationality) {
            this.nationality = nationality;
        }

        public String getAddressChina() {
            return addressChina;
        }

        public void setAddressChina(String addressChina) {
            this.addressChina = addressChina;
        }

        public String getApplyTel() {
            return applyTel;
        }

        public void setApplyTel(String applyTel) {
            this.applyTel = applyTel;
        }

        public String getWechat() {
            return wechat;
        }

        public void setWechat(String wechat) {
            this.wechat = wechat;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public String getPassportType() {
            return passportType;
        }

        public void setPassportType(String passportType) {
            this.passportType = passportType;
        }

        public String getPassportNo() {
            return passportNo;
        }

        public void setPassportNo(String passportNo) {
            this.passportNo = passportNo;
        }

        public long getPassportValid() {
            return passportValid;
        }

        public void setPassportValid(long passportValid) {
            this.passportValid = passportValid;
        }

        public String getCurVisaType() {
            return curVisaType;
        }

        public void setCurVisaType(String curVisaType) {
            this.curVisaType = curVisaType;
        }

        public String getVisaNo() {
            return visaNo;
        }

        public void setVisaNo(String visaNo) {
            this.visaNo = visaNo;
        }

        public long getVisaValid() {
            return visaValid;
        }

        public void setVisaValid(long visaValid) {
            this.visaValid = visaValid;
        }

        public String getApplyType() {
            return applyType;
        }

        public void setApplyType(String applyType) {
            this.applyType = applyType;
        }

        public String getApplyTypeContent() {
            return applyTypeContent;
        }

        public void setApplyTypeContent(String applyTypeContent) {
            this.applyTypeContent = applyTypeContent;
        }

        public long getOrderDate() {
            return orderDate;
        }

        public void setOrderDate(long orderDate) {
            this.orderDate = orderDate;
        }
    }

    /**
     * An appointment place: its name, address, working hours, phone, and how many are booked there
     * for the day.
     */
    public static class AddrInfo {
        /**
         * Primitive, so a place whose id was never set reads as 0.
         */
        private int id;
        private String name;
        private String address;
        /**
         * Free text shown as given. Nothing here parses it into times.
         */
        private String workTime;
        private String tel;
        /**
         * A count held as a String. It must be parsed before any arithmetic, and parsing fails on
         * empty or non-numeric text.
         */
        private String orderNum;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getWorkTime() {
            return workTime;
        }

        public void setWorkTime(String workTime) {
            this.workTime = workTime;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public void setOrderNum(String orderNum) {
            this.orderNum = orderNum;
        }
    }
}
