var factor = 2

function twice(n) {
    var result = n
    var info = { value: n, note: "twice" }
    return result
}
