/* Stand-in for the bgStretcher jQuery plugin, which no registry here serves. Written from its one caller,
 * WebViewController: $(selector).bgStretcher({images: [...], imageWidth: w, imageHeight: h}) shows images[0]
 * stretched over each selected element's background (bgstretcher.css); the sizes are not needed. */
(function ($) {
	$.fn.bgStretcher = function (settings) {
		return this.addClass('bgstretcher').css('background-image', "url('" + settings.images[0] + "')");
	};
})(jQuery);
