/*
 * Read-only holder for one day's data-centre entry, with nested train and diet entries. None of
 * the classes has setters, so their fields are filled only by deserializing the response.
 */
package cc.dorrario.net.module.response;

/**
 * One day of a month in the data centre: the training and the diet of that day.
 */
public class GetDayData {

    private int date; // 自 1970 起的天数
    private String dateStr;
    private String index;
    private TrainEntity train;
    private FoodEntity food;

    public int getDate() {
        return date;
    }

    public String getDateStr() {
        return dateStr;
    }

    public String getIndex() {
        return index;
    }

    public TrainEntity getTrain() {
        return train;
    }

    public FoodEntity getFood() {
        return food;
    }

    public static class TrainEntity {
        /**
         * time and calorie are kept as display strings, not numbers, so any arithmetic on them
         * needs parsing first.
         */
        private String trainId;
        private String icon;
        private String name;
        private String time; // 完成时含 "Min"

        public String getTrainId() {
            return trainId;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }
    }

    public static class FoodEntity {
        private String icon;
        private String calorie; // 完成时含 "大卡"

        public String getIcon() {
            return icon;
        }

        public String getCalorie() {
            return calorie;
        }
    }
}
