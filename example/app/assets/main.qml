import QtQuick 1.1
import "js/logic.js" as Logic

Rectangle {
    id: root
    width: 360
    height: 200
    property int count: 3
    property string title: "Demo"
    property var config: ({ speed: 2, tags: ["a", "b"] })

    Text {
        id: label
        text: root.title
        color: "red"
    }

    function bump(step) {
        var before = count
        count = Logic.twice(step)
        return count
    }

    Component.onCompleted: {
        var greeting = "hello"
        var total = bump(4)
        label.text = greeting
        console.log(greeting, total)
    }
}
